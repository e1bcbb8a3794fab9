/*
 * Lazily created shared holder in which callers store the current device handle, its id, channel
 * names, alarm channel names and an untyped config object for other code to read back; it only
 * stores and returns references.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.avnetsdk.param.AV_HANDLE;

public class ConfigInstance
{
  private String[] m_AlarmChannelNames;
  private String[] m_ChannelNames;
  /**
   * Held as Object, so readers must cast it to whatever type was stored.
   */
  private Object m_ConfigInfo;
  private int m_deviceId;
  private AV_HANDLE m_devide;
  private static ConfigInstance m_conConfigInstance = null;

  /**
   * Creates the instance on the first call, with no locking, and returns that same object
   * afterwards.
   */
  public static ConfigInstance getInstance()
  {
    if (m_conConfigInstance == null)
    {
      m_conConfigInstance = new ConfigInstance();
    }

    return m_conConfigInstance;
  }

  public String[] getM_AlarmChannelNames()
  {
    return this.m_AlarmChannelNames;
  }

  public String[] getM_ChannelNames()
  {
    return this.m_ChannelNames;
  }

  public Object getM_ConfigInfo()
  {
    return this.m_ConfigInfo;
  }

  public int getM_deviceId()
  {
    return this.m_deviceId;
  }

  public AV_HANDLE getM_devide()
  {
    return this.m_devide;
  }

  public void setM_AlarmChannelNames(String[] alarmChannelNames)
  {
    this.m_AlarmChannelNames = alarmChannelNames;
  }

  public void setM_ChannelNames(String[] channelNames)
  {
    this.m_ChannelNames = channelNames;
  }

  public void setM_ConfigInfo(Object configInfo)
  {
    this.m_ConfigInfo = configInfo;
  }

  public void setM_deviceId(int deviceId)
  {
    this.m_deviceId = deviceId;
  }

  public void setM_devide(AV_HANDLE device)
  {
    this.m_devide = device;
  }
}
