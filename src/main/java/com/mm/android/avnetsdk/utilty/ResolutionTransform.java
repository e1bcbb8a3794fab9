package com.mm.android.avnetsdk.utilty;

//分辨率转换，分辨率用索引值来表示，将int值对应具体的分辨率；
public class ResolutionTransform {
	private static DHResolution[] allDHResolution;
	
	static {
		allDHResolution = new DHResolution[30];
		allDHResolution[0] = new DHResolution("D1", new Resolution(704, 576),
				new Resolution(704, 480));// PAL
											// NTSC
		allDHResolution[1] = new DHResolution("HD1", 
				new Resolution(352, 576),
				new Resolution(352, 480));// PAL
											// NTSC
		allDHResolution[2] = new DHResolution("2CIF",
				new Resolution(704, 288),
				new Resolution(704, 240));// PAL NTSC
		allDHResolution[3] = new DHResolution("CIF", new Resolution(352, 288),
				new Resolution(352, 240));// PAL NTSC
		allDHResolution[4] = new DHResolution("QCIF", new Resolution(176, 144),
				new Resolution(176, 120));// PAL NTSC
		allDHResolution[5] = new DHResolution("VGA", new Resolution(640, 480),
				new Resolution(640, 480));// PAL NTSC

		allDHResolution[6] = new DHResolution("QVGA", new Resolution(320, 240),
				new Resolution(320, 240));// PAL NTSC
		allDHResolution[7] = new DHResolution("SVCD", new Resolution(480, 480),
				new Resolution(480, 480));// PAL NTSC
		allDHResolution[8] = new DHResolution("QQVGA", new Resolution(160, 128),
				new Resolution(160, 128));// PAL NTSC
		allDHResolution[9] = new DHResolution("SVGA", new Resolution(800, 592),
				new Resolution(800, 592));// PAL NTSC
		allDHResolution[10] = new DHResolution("XVGA", new Resolution(1024, 768),
				new Resolution(1024, 768));// PAL NTSC
		allDHResolution[11] = new DHResolution("WXGA", new Resolution(1280, 800),
				new Resolution(1280, 800));// PAL NTSC
		allDHResolution[12] = new DHResolution("SXGA", new Resolution(1280, 1024),
				new Resolution(1280, 1024));// PAL NTSC
		allDHResolution[13] = new DHResolution("WSXGA", new Resolution(1600, 1024),
				new Resolution(1600, 1024));// PAL NTSC
		allDHResolution[14] = new DHResolution("UXGA", new Resolution(1600, 1200),
				new Resolution(1600, 1200));// PAL NTSC
		allDHResolution[15] = new DHResolution("WUXGA", new Resolution(1920, 1200),
				new Resolution(1920, 1200));// PAL NTSC
		allDHResolution[16] = new DHResolution("LFT", new Resolution(240, 192),
				new Resolution(240, 192));// PAL NTSC
		allDHResolution[17] = new DHResolution("720P", new Resolution(1280, 720),
				new Resolution(1280, 720));// PAL NTSC
		allDHResolution[18] = new DHResolution("1080P", new Resolution(1920, 1080),
				new Resolution(1920, 1080));// PAL NTSC
		allDHResolution[19] = new DHResolution("1_3M", new Resolution(1280, 960),
				new Resolution(1280, 960));// PAL NTSC
		allDHResolution[20] = new DHResolution("2M", new Resolution(1872, 1480),
				new Resolution(1872, 1480));// PAL NTSC
		allDHResolution[21] = new DHResolution("5M", new Resolution(3744, 1408),
				new Resolution(3744, 1408));// PAL NTSC
		allDHResolution[22] = new DHResolution("3M", new Resolution(2048, 1536),
				new Resolution(2048, 1536));// PAL NTSC
		allDHResolution[23] = new DHResolution("5_0M", new Resolution(2432, 2050),
				new Resolution(2432, 2050));// PAL NTSC
		allDHResolution[24] = new DHResolution("1_2M", new Resolution(1216, 1024),
				new Resolution(1216, 1024));// PAL NTSC
		allDHResolution[25] = new DHResolution("1408*1024", new Resolution(1408,
				1024), new Resolution(1408, 1024));// PAL NTSC
		allDHResolution[26] = new DHResolution("8M", new Resolution(3296, 2472),
				new Resolution(3296, 2472));// PAL NTSC
		allDHResolution[27] = new DHResolution("5_1M(2560*1920)", new Resolution(
				2560, 1920), new Resolution(2560, 1920));// PAL NTSC
		allDHResolution[28] = new DHResolution("960H", new Resolution(960, 576),
				new Resolution(960, 480));// PAL NTSC
		allDHResolution[29] = new DHResolution("960*720", new Resolution(960, 720),
				new Resolution(960, 720));// PAL NTSC

	}

	/*
	 * getPixelCount(int,int)根据分辨率的枚举值得到象素值<br/> int index: 分辨率枚举值
	 * 
	 * @param int fVideoX_nPAL: 0表示使用PAL制的值,1 表示NTSC制值
	 * @return int
	 */
	public static int getPixelCount(int index, int fVideoX_nPAL) {
		int temp = 0;
		if (fVideoX_nPAL == 0) {
			temp = allDHResolution[index].getResolutionPAL().getSize();
		} else if (fVideoX_nPAL == 1) {
			temp = allDHResolution[index].getResolutionNTSC().getSize();
		}
		return temp;
	}

	/*
	 * getPixelCount(String,int)根据分辨率的字符类型得到象素值<br/> String name:
	 * 字符表示的分辨率;<br/> int fVideoX_nPAL: 0表示使用PAL制的值,1 表示NTSC制值
	 * 
	 * @return int
	 */
	public static int getPixelCount(String name, int fVideoX_nPAL) {
		int returnvalue = 0;
		for (int i = 0; i < allDHResolution.length; i++) {
			if (name.equals(allDHResolution[i].getName())) {
				returnvalue = ResolutionTransform.getPixelCount(i, fVideoX_nPAL);
				break;
			}
		}
		return returnvalue;
	}

	/*
	 * GetWidthHeight(int ,int )根据分辨率的枚举值得到宽和高<br/> int index:
	 * 分辨率的枚举值; int fVideoX_nPAL: 0表示使用PAL制的值,1 表示NTSC制值
	 * 
	 * @return int[] 返回宽高数组;{width,height}
	 */
	public static int[] GetWidthHeight(int index, int fVideoX_nPAL) {
		int[] temp = new int[2];
		if (fVideoX_nPAL == 0) {
			temp[0] = allDHResolution[index].getResolutionPAL().getWidth();
			temp[1] = allDHResolution[index].getResolutionPAL().getHeight();
		} else if (fVideoX_nPAL == 1) {
			temp[0] = allDHResolution[index].getResolutionNTSC().getWidth();
			temp[1] = allDHResolution[index].getResolutionNTSC().getHeight();
		}
		return temp;
	}

	/*
	 * GetWidthHeight(String , int )根据分辨率的字符串类型得到宽和高<br/> String name:
	 * 分辨率的字符串类型; int fVideoX_nPAL: 0表示使用PAL制的值,1 表示NTSC制值
	 * 
	 * @return int[] 返回宽高数组;{width,height}
	 */
	public static int[] GetWidthHeight(String name, int fVideoX_nPAL) {
		int returnvalue[] = new int[2];
		for (int i = 0; i < allDHResolution.length; i++) {
			if (name.equals(allDHResolution[i].getName())) {
				if (fVideoX_nPAL == 0) {
					returnvalue[0] = allDHResolution[i].getResolutionPAL()
							.getWidth();
					returnvalue[1] = allDHResolution[i].getResolutionPAL()
							.getHeight();
				} else if (fVideoX_nPAL == 1) {
					returnvalue[0] = allDHResolution[i].getResolutionNTSC()
							.getWidth();
					returnvalue[1] = allDHResolution[i].getResolutionNTSC()
							.getHeight();
				}
				break;
			}
		}

		return returnvalue;
	}

	/*
	 * getImageSize(int , int )通过图片的分辨率进行返回得到图片分辨率的枚举值<br/> int
	 * nCaptureWidth: 图片的宽度; int nCaptureHeight: 图片的高度;
	 * 
	 * @return int 返回得到的图片分辨率的枚举值;
	 */
	public static int getImageSize(int nCaptureWidth, int nCaptureHeight) {
		int index = 0;
		for (index = 0; index < allDHResolution.length; index++) {
			if (allDHResolution[index].getResolutionPAL().equals(
					nCaptureWidth, nCaptureHeight)
					|| allDHResolution[index].getResolutionNTSC().equals(
							nCaptureWidth, nCaptureHeight)) {
				break;
			}
		}
		if (index < allDHResolution.length) {
			return index;
		}
		return 0;
	}

	/*
	 * getImageSizeStr(int , int )通过图片的分辨率进行返回得到图片分辨率的字符串类型<br/> int
	 * nCaptureWidth: 图片的宽度; int nCaptureHeight: 图片的高度;
	 * 
	 * @return String 返回得到的图片分辨率的字符串类型;
	 */
	public static String getImageSizeStr(int nCaptureWidth, int nCaptureHeight) {
		return allDHResolution[getImageSize(nCaptureWidth, nCaptureHeight)].getName();
	}

}
