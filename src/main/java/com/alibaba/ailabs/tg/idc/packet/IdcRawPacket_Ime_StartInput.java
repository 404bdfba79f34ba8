/*
 * Moves text-editor settings between an Android EditorInfo and an EditText, either over the packet
 * stream or through an Android Parcel. retrieveAttributes fills the fields from an EditorInfo and
 * the current text. param_encode or writeToParcel then sends them, and param_decode or the Parcel
 * constructor restores them for assignAttributesToEditText to apply. Both paths use the same
 * order: three ints, then the action label, the hint and the existing text.
 */
package com.alibaba.ailabs.tg.idc.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.ailabs.tg.share.all.utils.ByteBufPacketUtil;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_StartInput extends BaseIdcPacket implements Parcelable {

    private int mInputType;
    private int mOptions;
    private int mActionId;
    private String mActionLabel;
    private String mHintText;
    private String mExistedText;



    public IdcRawPacket_Ime_StartInput() {
        super(10600);

    }


    /**
     * There is no JSON step, because the fields are written directly.
     */
    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {

        // The 12 bytes cover the three ints, followed by the sizes of the three strings in the
        // order they are written.
        return 12 //params: int
                + ByteBufPacketUtil.getStringEncodeSize(mActionLabel)
                + ByteBufPacketUtil.getStringEncodeSize(mHintText)
                + ByteBufPacketUtil.getStringEncodeSize(mExistedText);
    }

    @Override
    public void param_encode(ByteBuffer buf) {

        buf.putInt(mInputType);
        buf.putInt(mOptions);
        buf.putInt(mActionId);

        ByteBufPacketUtil.encodeStringToByteBuffer(mActionLabel, buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mHintText, buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mExistedText, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {

        // Reads in exactly the order param_encode writes, and always reports success.
        mInputType = buf.getInt();
        mOptions = buf.getInt();
        mActionId = buf.getInt();

        mActionLabel = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        mHintText = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        mExistedText = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        return true;
    }

    @Override
    public String param_toString() {

        // The existing text is left out of the description.
        String desc =
                "inputType=0x" + Integer.toHexString(mInputType)
                + ", options=0x" + Integer.toHexString(mOptions)
                + ", action id: " + mActionId
                + ", action lable: " + mActionLabel
                + ", hint: " + mHintText;

        return desc;
    }

    /**
     * retrieve editor attributes
     */
    public void retrieveAttributes(EditorInfo ei, String existedText) {

        mInputType = ei.inputType;
        mOptions = ei.imeOptions;
        mActionId = ei.actionId;
        // The label and hint are copied only when valid, so a reused object keeps an earlier value
        // when the new one is invalid.
        if (StrUtil.isValidCharSequence(ei.actionLabel)) {
            mActionLabel = ei.actionLabel.toString();
        }
        if (StrUtil.isValidCharSequence(ei.hintText)) {
            mHintText = ei.hintText.toString();
        }
        mExistedText = existedText;
    }

    /**
     * assign editor attributes to EditText view
     */
    public void assignAttributesToEditText(EditText et) {

        et.setInputType(mInputType);
        et.setImeOptions(mOptions);
        et.setHint(mHintText);
        // The action ID is applied together with the label, so without a valid label the view
        // doesn't get it.
        if (StrUtil.isValidStr(mActionLabel)) {
            et.setImeActionLabel(mActionLabel, mActionId);
        }
        et.setText(mExistedText);
        // Places the cursor at the end of the restored text.
        if (StrUtil.isValidStr(mExistedText)) {
            et.setSelection(mExistedText.length());
        }
    }



    /**
     * Used only by CREATOR to rebuild an instance from a Parcel.
     */
    private IdcRawPacket_Ime_StartInput(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from Parcels.
     */
    public static final Creator<IdcRawPacket_Ime_StartInput> CREATOR = new Creator<IdcRawPacket_Ime_StartInput>() {

        @Override
        public IdcRawPacket_Ime_StartInput createFromParcel(Parcel in) {
            return new IdcRawPacket_Ime_StartInput(in);
        }

        @Override
        public IdcRawPacket_Ime_StartInput[] newArray(int size) {
            return new IdcRawPacket_Ime_StartInput[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order here must match readFromParcel exactly, since a Parcel stores values by
        // position and has no field names.
        dest.writeInt(mInputType);
        dest.writeInt(mOptions);
        dest.writeInt(mActionId);

        dest.writeString(mActionLabel);
        dest.writeString(mHintText);
        dest.writeString(mExistedText);
    }

    private void readFromParcel(Parcel in) {

        mInputType = in.readInt();
        mOptions = in.readInt();
        mActionId = in.readInt();

        mActionLabel = in.readString();
        mHintText = in.readString();
        mExistedText = in.readString();
    }

}
