/*
 * Holds one reading from the EEG headset as mutable fields and lets it move between components
 * through Android's Parcelable mechanism. Values are stored one at a time through the setters and
 * read back through the getters. writeToParcel and the Parcel constructor copy every field in a
 * single fixed order after the BasePackage part. getHardwareVersion turns the stored hardware ID
 * into a readable version label.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;

/**
 * <p>
 * 游戏脑电帽装置内发送包的对象类。
 */

public class EEGPackage extends BasePackage implements Parcelable {

    /**
     * Values are kept exactly as given, and this class does no range check or conversion on any
     * field.
     */
    private int gamma;
    private int bata;
    private int alpha;
    private int eyeDirection;
    private int attention;
    private int carOrder;
    /**
     * The field is still stored, parcelled and printed like the others; the annotation only warns
     * callers.
     */
    @Deprecated
    private int attentionLevel;
    private int speed;
    private int modeValue;
    /**
     * This field is separate from the ID given to the constructor. It is assigned only by
     * setHardwareVersionID and the Parcel constructor, so it stays 0 until one of them runs.
     */
    private int hardwareVersionID;
    /**
     * setEegDevice and setDevice both write this field and getDevice reads it. It may be null,
     * which writeParcelable and readParcelable carry through unchanged.
     */
    private EEGDevice eegDevice;
    private int focus;
    private int modeVersion;
    private int focusLevel;
    private int deltaPower;
    private int thetaPower;
    private int alphaLowPower;
    private int alphaMidPower;
    private int alphaHighPower;
    private int betaLowPower;
    private int betaMidPower;
    private int betaHighPower;
    private int gammaPower;
    private int focus2;

    /**
     * Android finds this static field by the exact name CREATOR when rebuilding objects from a
     * Parcel. createFromParcel delegates to the protected Parcel constructor, and newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<EEGPackage> CREATOR =
            new Parcelable.Creator<EEGPackage>() {

                @Override
                public EEGPackage createFromParcel(Parcel in) {
                    return new EEGPackage(in);
                }

                @Override
                public EEGPackage[] newArray(int size) {
                    return new EEGPackage[size];
                }
            };

    @Override
    public String toString() {
        // Builds debug text by string concatenation; eegDevice contributes its own toString, or
        // the word null when unset.
        return "EEGPackage{" +
                "gamma=" + gamma +
                ", bata=" + bata +
                ", alpha=" + alpha +
                ", eyeDirection=" + eyeDirection +
                ", attention=" + attention +
                ", carOrder=" + carOrder +
                ", attentionLevel=" + attentionLevel +
                ", speed=" + speed +
                ", modeValue=" + modeValue +
                ", modeVersion=" + modeVersion +
                ", hardwareVersionID=" + hardwareVersionID +
                ", focus=" + focus +
                ", focusLevel=" + focusLevel +
                ", eegDevice=" + eegDevice +
                ", deltaPower=" + deltaPower +
                ", thetaPower=" + thetaPower +
                ", alphaLowPower=" + alphaLowPower +
                ", alphaMidPower=" + alphaMidPower +
                ", alphaHighPower=" + alphaHighPower +
                ", betaLowPower=" + betaLowPower +
                ", betaMidPower=" + betaMidPower +
                ", betaHighPower=" + betaHighPower +
                ", gammaPower=" + gammaPower +
                '}';
    }

    public int getFocus2() {
        return focus2;
    }

    public void setFocus2(int focus2) {
        this.focus2 = focus2;
    }

    public int getFocusLevel() {
        return focusLevel;
    }

    public void setFocusLevel(int focusLevel) {
        this.focusLevel = focusLevel;
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    public void setBata(int bata) {
        this.bata = bata;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setEyeDirection(int eyeDirection) {
        this.eyeDirection = eyeDirection;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public void setCarOrder(int carOrder) {
        this.carOrder = carOrder;
    }

    public void setAttentionLevel(int attentionLevel) {
        this.attentionLevel = attentionLevel;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setModeValue(int modeValue) {
        this.modeValue = modeValue;
    }

    public void setEegDevice(EEGDevice eegDevice) {
        this.eegDevice = eegDevice;
    }

    /**
     * Passes the device type and hardware ID only to BasePackage, so every field of this class
     * keeps its default of 0 or null until a setter runs.
     */
    public EEGPackage(BenegearDeviceType benegearDeviceType, int hardwareVersionID) {
        super(benegearDeviceType, hardwareVersionID);
    }

    /**
     * Must read in exactly the order writeToParcel writes: the BasePackage part first through
     * super(in), then the ints and the device in sequence. A Parcel has no field names, so
     * swapping two lines or adding a field to only one of the two methods shifts every later
     * value; for example, focus would then receive modeVersion's int.
     */
    protected EEGPackage(Parcel in) {
        super(in);
        gamma = in.readInt();
        bata = in.readInt();
        alpha = in.readInt();
        eyeDirection = in.readInt();
        attention = in.readInt();
        carOrder = in.readInt();
        attentionLevel = in.readInt();
        speed = in.readInt();
        modeValue = in.readInt();
        hardwareVersionID = in.readInt();
        // Uses EEGDevice's class loader so that the nested Parcelable's creator can be found while
        // unparcelling.
        eegDevice = in.readParcelable(EEGDevice.class.getClassLoader());
        focus = in.readInt();
        modeVersion = in.readInt();
        focusLevel = in.readInt();
        deltaPower = in.readInt();
        thetaPower = in.readInt();
        alphaLowPower = in.readInt();
        alphaMidPower = in.readInt();
        alphaHighPower = in.readInt();
        betaLowPower = in.readInt();
        betaMidPower = in.readInt();
        betaHighPower = in.readInt();
        gammaPower = in.readInt();
        focus2 = in.readInt();
    }

    public int getGamma() {
        return gamma;
    }

    public int getBata() {
        return bata;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getEyeDirection() {
        return eyeDirection;
    }

    public int getAttention() {
        return attention;
    }

    public int getCarOrder() {
        return carOrder;
    }

    public int getAttentionLevel() {
        return attentionLevel;
    }

    public int getSpeed() {
        return speed;
    }

    public EEGDevice getDevice() {
        return eegDevice;
    }

    /**
     * Does the same as setEegDevice: both replace the same field.
     */
    public void setDevice(EEGDevice device) {
        this.eegDevice = device;
    }

    public int getModeValue() {
        return modeValue;
    }

    /**
     * Returns this class's own field, not the value passed to the constructor.
     */
    public int getHardwareVersionID() {
        return hardwareVersionID;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getModeVersion() {
        return modeVersion;
    }

    public void setModeVersion(int modeVersion) {
        this.modeVersion = modeVersion;
    }

    public void setHardwareVersionID(int hardwareVersionID) {
        this.hardwareVersionID = hardwareVersionID;
    }

    public int getDeltaPower() {
        return deltaPower;
    }

    public void setDeltaPower(int deltaPower) {
        this.deltaPower = deltaPower;
    }

    public int getThetaPower() {
        return thetaPower;
    }

    public void setThetaPower(int thetaPower) {
        this.thetaPower = thetaPower;
    }

    public int getAlphaLowPower() {
        return alphaLowPower;
    }

    public void setAlphaLowPower(int alphaLowPower) {
        this.alphaLowPower = alphaLowPower;
    }

    public int getAlphaMidPower() {
        return alphaMidPower;
    }

    public void setAlphaMidPower(int alphaMidPower) {
        this.alphaMidPower = alphaMidPower;
    }

    public int getAlphaHighPower() {
        return alphaHighPower;
    }

    public void setAlphaHighPower(int alphaHighPower) {
        this.alphaHighPower = alphaHighPower;
    }

    public int getBetaLowPower() {
        return betaLowPower;
    }

    public void setBetaLowPower(int betaLowPower) {
        this.betaLowPower = betaLowPower;
    }

    public int getBetaMidPower() {
        return betaMidPower;
    }

    public void setBetaMidPower(int betaMidPower) {
        this.betaMidPower = betaMidPower;
    }

    public int getBetaHighPower() {
        return betaHighPower;
    }

    public void setBetaHighPower(int betaHighPower) {
        this.betaHighPower = betaHighPower;
    }

    public int getGammaPower() {
        return gammaPower;
    }

    public void setGammaPower(int gammaPower) {
        this.gammaPower = gammaPower;
    }

    /**
     * Maps hardware IDs 1 to 6 onto fixed label strings. Any other ID, including the 0 left when
     * setHardwareVersionID was never called, gives null, so callers must handle a null label.
     */
    public String getHardwareVersion() {
        switch (hardwareVersionID){
            case 0x01:
                return "1.1.2及其以下版本";
            case 0x02:
                return "1.1.3";
            case 0x03:
                return "1.1.4";
            case 0x04:
                return "1.1.9";
            case 0x05:
                return "1.1.a";
            case 0x06:
                return "1.1.b";
            default:
                return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(gamma);
        dest.writeInt(bata);
        dest.writeInt(alpha);
        dest.writeInt(eyeDirection);
        dest.writeInt(attention);
        dest.writeInt(carOrder);
        dest.writeInt(attentionLevel);
        dest.writeInt(speed);
        dest.writeInt(modeValue);
        dest.writeInt(hardwareVersionID);
        dest.writeParcelable(eegDevice, flags);
        dest.writeInt(focus);
        dest.writeInt(modeVersion);
        dest.writeInt(focusLevel);
        dest.writeInt(deltaPower);
        dest.writeInt(thetaPower);
        dest.writeInt(alphaLowPower);
        dest.writeInt(alphaMidPower);
        dest.writeInt(alphaHighPower);
        dest.writeInt(betaLowPower);
        dest.writeInt(betaMidPower);
        dest.writeInt(betaHighPower);
        dest.writeInt(gammaPower);
        dest.writeInt(focus2);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
