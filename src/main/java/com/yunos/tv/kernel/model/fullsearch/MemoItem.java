/*
 * Search result for a memo: id, topic, remind time, overdue flag, and an action status that
 * defaults to COMMON_STATUS.
 */
package com.yunos.tv.kernel.model.fullsearch;

public class MemoItem extends BaseResultItem {
    /**
     * 备忘ID
     */
    public long memoId;

    /**
     * 备忘主题
     */
    public String topic;

    /**
     * 备忘提醒时间
     */
    public String remindTime;

    /**
     * 备忘是否过期
     */
    public boolean isOverdue = false;

    /**
     * 日程列表中,对日程的操作类型, 如添加,修改,
     * 用于日程创建或修改完成后,设置日程列表的动画
     */
    public String actionStatus = MemoItem.COMMON_STATUS;

    /**
     * Values for actionStatus; nothing here stops other strings from being stored.
     */
    public static final String COMMON_STATUS = "common";
    public static final String CREATE_STATUS = "create";
    public static final String UPDATE_STATUS = "update";

    /**
     * Output is labelled RemindItem and leaves out the inherited fields.
     */
    @Override
    public String toString() {
        return "RemindItem{" +
                "memoId=" + memoId +
                ", topic='" + topic + '\'' +
                ", remindTime='" + remindTime + '\'' +
                ", isOverdue=" + isOverdue +
                ", actionStatus='" + actionStatus + '\'' +
                '}';
    }

}
