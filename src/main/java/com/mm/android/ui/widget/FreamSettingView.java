/*
 * Binds three wheel pickers (resolution, frame rate, bit rate) to the first EncodeOption of one
 * channel's main or extra stream inside a list of Encode configurations. setData fills the wheels
 * from a SimpleEncodeAbility and moves each wheel to the value currently stored in the encode,
 * falling back to the first item. Turning the resolution or frame-rate wheel writes the value into
 * the EncodeOption, asks EncodeManger.getCapOption to refresh the ability for the edited encodes,
 * and rebuilds every wheel through setData. Turning the bit-rate wheel only writes the value. The
 * listeners read ability, encodes and index, so setData must run before any wheel is turned, and
 * setExData must be followed by setData when the device or channel changes.
 */
package com.mm.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.net.EncodeManger;
import com.mm.android.net.SimpleEncodeAbility;
import com.mm.android.ui.widget.wheel.ArrayWheelAdapter;
import com.mm.android.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class FreamSettingView { //Note Data Conversion
    private int textSize;
    private View emptyView;
    private ProgressBar progressBar;//Rotation circle
    /**
     * Source of every wheel's items; it is replaced on each setData call, and setData also
     * rewrites its resolution names in place.
     */
    private SimpleEncodeAbility ability;//Read the machine capacity to encapsulate friendly structure data
    private List<Encode> encodes;
    private AV_HANDLE device;
    private int channelId;//Channel number

    /**
     * Index into encodes used by the listeners: 0 when the device type string contains "NVR",
     * otherwise the channel number.
     */
    private int index;//Conversion of channel number recorded and modified
    /**
     * 0 selects mainFormat[0]; any other value selects extraFormat[0].
     */
    private int subType;//Main flow, secondary flow
    private int videoStandard;//NST:1,PAL:0.
    /**
     * Items of the bit-rate wheel, so wheel position i maps to bitRateList.get(i); rebuilt on each
     * setData.
     */
    private List<Integer> bitRateList;

    private WheelView wv_resolution,wv_freamRate,wv_bitRate;
    private ArrayWheelAdapter<String> adapter_resolution,adapter_freamRate;
    private ArrayWheelAdapter<Integer> adapter_bitRate;

    private View view;

    public FreamSettingView(Context context,AV_HANDLE device,int channelId,int subType,View view){//Initialization control
        this.device=device;
        this.subType=subType;
        this.view=view;
        // Wheel text is one sixth of the stream_view_height dimension, e.g. 120 px gives 20 px.
        textSize= context.getResources().getDimensionPixelOffset(R.dimen.stream_view_height)/6;
        videoStandard=((CDevice)device).getDevInfo().ispal?0:1;

        this.channelId=channelId;
        index=!((CDevice)device).getDevInfo().szDevType.contains("NVR")?channelId:0;

        // Only finds the views and attaches listeners; ability and encodes stay null until setData
        // is called.
        initView();
    }

    /**  To obtain a list of a suitable code value of * from the minimum code value to the maximum code value of bit rate table
     * @param min_Byte
     * @param max_Byte
     * @return
     */
    private List<Integer> getBitRateList(int min_Byte,int max_Byte){
        // Keeps the order of EncodeManger.BITRATE, with both bounds inclusive, e.g. min 512 and
        // max 2048 keep every table entry from 512 to 2048. The result is empty when min exceeds
        // max or no entry falls in range.
        List<Integer> br_List= new ArrayList<Integer>();
        int bitRates[]=EncodeManger.BITRATE;
        for(int i=0;i<bitRates.length;i++){
            if(bitRates[i]>=min_Byte&&bitRates[i]<=max_Byte){
                br_List.add(bitRates[i]);
            }
        }
        return br_List;
    }

    /**  Dismiss circle
     */
    public void dismissProgress(){
        // emptyView is found together with progressBar in initView, so it is hidden alongside it.
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /** return to Encode object
     */
    public List<Encode> getEncodes(){
        return encodes;
    }

    public void initView() { //Control Initialization
        progressBar=(ProgressBar)view.findViewById(R.id.progress_bar);

        wv_resolution=(WheelView)view.findViewById(R.id.wheel_resolution);
        wv_resolution.setTextSize(textSize);
        wv_resolution.setCyclic(true);
        wv_resolution.setChangeListener(new WheelView.ChangeListener() {
            @Override
            public void onChanged(int wheel) {
                // The wheel position selects a resolution name, which is converted to a width and
                // height for the current video standard.
                int widthHeight[]=ResolutionTransform.GetWidthHeight(ability.resolutions.get(wheel), videoStandard);
                EncodeOption encodeOption;
                if(subType==0){
                    encodeOption=encodes.get(index).mainFormat[0];
                }else{
                    encodeOption=encodes.get(index).extraFormat[0];
                }
                encodeOption.VideoWidth=widthHeight[0];
                encodeOption.VideoHeight=widthHeight[1];

                // After the new size is written, the ability is recomputed for the edited encodes;
                // when that succeeds, the wheels are rebuilt so their choices reflect the updated
                // ability.
                if(EncodeManger.getCapOption(device, channelId, subType, encodes, ability)){
                    if(ability.resolutions.size()!=0&&ability.resolutions.size()!=0){
                        setData(ability,encodes,index);
                    }
                }
            }
        });

        wv_freamRate=(WheelView)view.findViewById(R.id.wheel_fream_rate);
        wv_freamRate.setTextSize(textSize);
        wv_freamRate.setCyclic(true);
        wv_freamRate.setChangeListener(new WheelView.ChangeListener() {
            @Override
            public void onChanged(int wheel) {
                // Frame-rate items are strings, so they are parsed here; a non-numeric item throws
                // NumberFormatException.
                int fReamRateNum=Integer.valueOf(ability.freamRate.get(wheel));
                EncodeOption encodeOption;
                if(subType==0){
                    encodeOption=encodes.get(index).mainFormat[0];
                }else{
                    encodeOption=encodes.get(index).extraFormat[0];
                }
                encodeOption.VideoFPS=fReamRateNum;
                // The GOP is kept at twice the frame rate, e.g. 25 fps gives a GOP of 50.
                encodeOption.VideoGOP=fReamRateNum*2;
                if(EncodeManger.getCapOption(device, channelId, subType, encodes, ability)){
                    if(ability.resolutions.size()!=0&&ability.resolutions.size()!=0){
                        setData(ability,encodes,index);
                    }
                }
            }
        });

        wv_bitRate=(WheelView)view.findViewById(R.id.wheel_bit_rate);
        wv_bitRate.setTextSize(textSize);
        wv_bitRate.setCyclic(true);
        wv_bitRate.setChangeListener(new WheelView.ChangeListener() {
            @Override
            public void onChanged(int wheel) {
                EncodeOption encodeOption;
                // The bit rate is written straight into the encode, with no capability refresh and
                // no wheel rebuild.
                int bitNum=bitRateList.get(wheel);
                if(subType==0){
                    encodeOption=encodes.get(index).mainFormat[0];
                }else{
                    encodeOption=encodes.get(index).extraFormat[0];
                }
                encodeOption.VideoBitRate=bitNum;
            }
        });

        emptyView=view.findViewById(R.id.empty_view);
    }

    /**  Set data to control
     * @param ability
     * @param encodes
     * @param channelId
     */
    public void setData(SimpleEncodeAbility ability, List<Encode> encodes, int channelId) { //Accept a Data object
        // The channelId parameter is overridden in the same way as index, so NVR devices always
        // read entry 0.
        if(((CDevice)device).getDevInfo().szDevType.contains("NVR")){
            channelId=0;
        }
        this.ability=ability;
        this.encodes=encodes;
        //Resolution wheel
        List<String> resolution_List= new ArrayList<String>();
        // "720" and "1080" are replaced in place by "720P" and "1080P" in the caller's ability
        // list. Removing and re-adding at the same position keeps the size and order, so i stays
        // aligned. Each entry is shown as "width*height".
        for(int i=0;i<ability.resolutions.size();i++){
            String resolution=ability.resolutions.get(i);
            if(resolution.equals("720")){
                ability.resolutions.remove(i);
                ability.resolutions.add(i,"720P");
            }else if(resolution.equals("1080")){
                ability.resolutions.remove(i);
                ability.resolutions.add(i,"1080P");
            }
            int widthHeight[]= ResolutionTransform.GetWidthHeight(ability.resolutions.get(i),videoStandard);
            resolution_List.add(widthHeight[0]+"*"+widthHeight[1]);
        }
        adapter_resolution=new ArrayWheelAdapter<String>(resolution_List);
        wv_resolution.setAdapter(adapter_resolution);
        int videoWight,videoHeight;
        if(subType==0){
            videoWight=encodes.get(channelId).mainFormat[0].VideoWidth;
            videoHeight=encodes.get(channelId).mainFormat[0].VideoHeight;
        }else{
            videoWight=encodes.get(channelId).extraFormat[0].VideoWidth;
            videoHeight=encodes.get(channelId).extraFormat[0].VideoHeight;
        }

        // The stored size is turned back into a name and compared with the entries after the
        // rename above.
        String resVideo= ResolutionTransform.getImageSizeStr(videoWight,videoHeight);
        boolean resB=false;
        for(int n=0;n<ability.resolutions.size();n++){
            if(resVideo.equals(ability.resolutions.get(n))){
                wv_resolution.setCurrentItem(n);
                resB=true;
                break;
            }
        }
        // With no match the wheel falls back to the first item; an empty list leaves the wheel
        // position unchanged.
        if(resB==false&&ability.resolutions.size()>0){
            wv_resolution.setCurrentItem(0);
        }

        //Frame rate wheel
        adapter_freamRate=new ArrayWheelAdapter<String>(ability.freamRate);
        wv_freamRate.setAdapter(adapter_freamRate);
        String fReamRate;
        if(subType==0){
            // The stored FPS is compared as text against the string items of ability.freamRate.
            fReamRate=String.valueOf(encodes.get(channelId).mainFormat[0].VideoFPS);
        }else{
            fReamRate=String.valueOf(encodes.get(channelId).extraFormat[0].VideoFPS);
        }
        boolean fReamRateB=false;
        for(int n=0;n<ability.freamRate.size();n++){
            if(fReamRate.equals(ability.freamRate.get(n))){
                wv_freamRate.setCurrentItem(n);
                fReamRateB=true;
                break;
            }
        }
        if(fReamRateB==false&&ability.freamRate.size()>0){
            wv_freamRate.setCurrentItem(0);
        }
        //Bit rate wheel
        bitRateList=getBitRateList(ability.minBitRate, ability.maxBitRate);
        adapter_bitRate=new ArrayWheelAdapter<Integer>(bitRateList);
        wv_bitRate.setAdapter(adapter_bitRate);
        int bitRate;
        if(subType==0){
            bitRate=encodes.get(channelId).mainFormat[0].VideoBitRate;
        }else{
            bitRate=encodes.get(channelId).extraFormat[0].VideoBitRate;
        }
        boolean bitRateB=false;
        for(int i=0;i<bitRateList.size();i++){
            if(bitRate==bitRateList.get(i)){
                wv_bitRate.setCurrentItem(i);
                bitRateB=true;
                break;
            }
        }
        if(bitRateB==false&&bitRateList.size()>0){
            wv_bitRate.setCurrentItem(0);
        }
    }

    /** switching device, switch passage
     * @param device
     * @param channelId
     * @param subType
     */
    public void setExData(AV_HANDLE device,int channelId,int subType){
        // The wheels keep showing the old data until setData is called again.
        this.device=device;
        index=((CDevice)device).getDevInfo().szDevType.contains("NVR")?0:channelId;
        this.channelId=channelId;
        this.subType=subType;
    }

    /**Display rotation animation
     */
    public void showProgress(){
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            emptyView.bringToFront();
            // The empty click listener makes the overlay, now in front, consume taps meant for the
            // wheels underneath while loading.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
