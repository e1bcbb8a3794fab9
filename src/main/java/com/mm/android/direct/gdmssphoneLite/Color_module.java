/*
 * Reads one channel's picture colour settings from a device through the SDK, keeps the raw buffer
 * and the parsed per-channel array, and mirrors brightness, contrast, saturation and hue of that
 * channel's first colour entry in public fields. getColorConfig must succeed first, because it
 * alone sets the device, the buffer and the parsed array that every other method needs. The
 * setters change only the cached structs. setColorConfig packs them back into the buffer and sends
 * it, while resert resets all four values to 50 and sends them at once.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.classstruct.COLOR_PARAM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_COLOR;

public class Color_module
{
  /**
   * Taken from the device info on each read; it tells the parser how many per-channel entries to
   * decode from the raw buffer.
   */
  private int mChannelCount;
  private int mChannelNum;
  /**
   * Raw bytes from the last successful read; setColorConfig patches this same buffer and sends it
   * back, so a write without a prior read has nothing to send.
   */
  private byte[] mColorData;
  private CONFIG_COLOR[] mConfigColor;
  private AV_HANDLE mDevice;
  /**
   * Stay at 50 until a read parses successfully, then hold the values read from the device.
   */
  public int mBrightness = 50;
  public int mContrast = 50;
  public int mSaturation = 50;
  public int mHue = 50;

  /**
   * Returns the SDK read result, so it can return true while the parse gives null and the four
   * fields keep their old values; a null device or channel -1 returns false before any state
   * changes.
   */
  public boolean getColorConfig(AV_HANDLE device, int channelNum)
  {
    boolean fetched = false;
    if (device == null)
        return false;
    if (channelNum == -1)
        return false;

    mDevice = device;
    mChannelNum = channelNum;
    mChannelCount = ((CDevice)mDevice).getDevInfo().channelcount;

    AV_IN_Config inConfig = new AV_IN_Config();
    AV_OUT_Config outConfig = new AV_OUT_Config();

    inConfig.type = E_ConfigType.SYS_CFG;
    inConfig.nNormalCfgType = 126;

    fetched = AVNetSDK.AV_GetDeviceConfig(mDevice, inConfig, outConfig);
    if (fetched)
    {
      mColorData = ((byte[])outConfig.value);
      
      // Parses mChannelCount entries from offset 0; mChannelNum then picks one of them, so it must
      // be below that count.
      mConfigColor = NativeProtocolHelper.getConfigColor(mColorData, 0, mChannelCount);
      if (mConfigColor != null)
      {
        CONFIG_COLOR configColor = mConfigColor[mChannelNum];
        COLOR_PARAM colorParam = configColor.Color[0];

        mBrightness = colorParam.Brightness;
        mContrast = colorParam.Contrast;
        mSaturation = colorParam.Saturation;
        mHue = colorParam.Hue;
      }
    }
    return fetched;
  }

  public boolean resert()
  {
    if ((mConfigColor != null) && (mDevice != null))
    {
      mBrightness = 50;
      mContrast = 50;
      mSaturation = 50;
      mHue = 50;

      CONFIG_COLOR configColor = mConfigColor[mChannelNum];
      COLOR_PARAM colorParam = configColor.Color[0];
      colorParam.Brightness = (byte)mBrightness;
      colorParam.Contrast = (byte)mContrast;
      colorParam.Saturation = (byte)mSaturation;
      colorParam.Hue = (byte)mHue;

      // Unlike the setters, the reset is sent straight away, and the result is whatever
      // setColorConfig returns.
      return setColorConfig();
    }
    return false;
  }

  public boolean setBrightness(int brightness)
  {
    if ((this.mConfigColor != null) && (this.mDevice != null))
    {
      // The (byte) cast keeps the low 8 bits, so 50 is stored unchanged but 200 would become -56.
      this.mBrightness = brightness;
      this.mConfigColor[this.mChannelNum].Color[0].Brightness = ((byte)this.mBrightness);
      return true;
    }
    return false;
  }

  public boolean setColorConfig()
  {
    boolean saved = false;
    if (mConfigColor != null)
    {
      // Channels above 16 are not written and count as success. Channel 16 itself is still written.
      if (mChannelNum > 16)
          return true;
    
      // Copies the chosen channel's struct back into mColorData so that values set by the setters
      // are in the bytes that get sent.
      NativeProtocolHelper.setConfigColor(mColorData, mConfigColor, mChannelNum);

      AV_IN_Config setIn = new AV_IN_Config();
      AV_OUT_Config setOut = new AV_OUT_Config();

      setIn.type = E_ConfigType.SYS_CFG;
      // 0x7e is 126, the same config type that getColorConfig reads.
      setIn.nNormalCfgType = 0x7e;
      setIn.setBuffer = mColorData;

      saved = AVNetSDK.AV_SetDeviceConfig(this.mDevice, setIn, setOut);
    }
    return saved;
  }

  public boolean setContrast(int contrast)
  {
    if ((this.mConfigColor != null) && (this.mDevice != null))
    {
      this.mContrast = contrast;
      this.mConfigColor[this.mChannelNum].Color[0].Contrast = ((byte)this.mContrast);
      return true;
    }
    return false;
  }

  public boolean setHue(int hue)
  {
    if ((this.mConfigColor != null) && (this.mDevice != null))
    {
      this.mHue = hue;
      this.mConfigColor[this.mChannelNum].Color[0].Hue = ((byte)this.mHue);
      return true;
    }
    return false;
  }

  public boolean setSaturation(int saturation)
  {
    if ((this.mConfigColor != null) && (this.mDevice != null))
    {
      this.mSaturation = saturation;
      this.mConfigColor[this.mChannelNum].Color[0].Saturation = ((byte)this.mSaturation);
      return true;
    }
    return false;
  }
}
