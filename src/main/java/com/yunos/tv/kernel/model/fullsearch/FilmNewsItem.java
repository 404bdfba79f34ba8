/*
 * Search result for a film: picture, genre, director, cast, score, country, release time and
 * duration, all held as plain public fields.
 */
package com.yunos.tv.kernel.model.fullsearch;

public class FilmNewsItem extends BaseResultItem {
    /**
     *   影片图片
     */
    public String pic;

    /**
     *   类型
     */
    public String type;

    /**
     *   导演
     */
    public String director;

    /**
     *   主演
     */
    public String actor;

    /**
     *   评分
     */
    public String score;

    /**
     *   国家
     */
    public String country;

    /**
     *   上映时间
     */
    public String showTime;

    /**
     *   时长
     */
    public int duration;

    /**
     * Leaves out the inherited title, uri and itemId; an unset duration prints 0 and unset text
     * fields print null.
     */
    @Override
    public String toString() {
        return "FilmNewsItem{"
                + "pic='" + pic + '\''
                + ", type='" + type + '\''
                + ", director='" + director + '\''
                + ", actor='" + actor + '\''
                + ", score='" + score + '\''
                + ", country='" + country + '\''
                + ", showTime='" + showTime + '\''
                + ", duration=" + duration
                + '}';
    }
}
