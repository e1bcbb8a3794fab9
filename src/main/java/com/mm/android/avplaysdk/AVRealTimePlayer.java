/*
 * Real-time player variant whose inputData pushes incoming stream bytes into the native player,
 * reporting success unless the native call returns -1.
 */
package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

public class AVRealTimePlayer extends AVPlayer {

    public AVRealTimePlayer(AVPlaySDK.AV_FILE_HEADER pstFileHeader) {
        super();
    }

    public boolean inputData(byte[] pbStreamBuf, int nBeginPos,
            int nDataLength) {
        boolean bRet = false;
        bRet = DHPlayer.inputData(m_nativePlayer, pbStreamBuf, nBeginPos,
                nDataLength) != -1;
        return bRet;
    }

}
