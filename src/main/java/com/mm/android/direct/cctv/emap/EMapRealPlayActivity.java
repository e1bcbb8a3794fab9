/*
 * Plays live video of one channel, chosen by the "channel_id" intent extra, in a single-cell
 * PlayWindow driven by LivePreviewManager. onCreate builds the presenter, the title and the
 * window, then asks the presenter to play the channel into the selected cell. Player callbacks are
 * turned into Messages for the handler, so presenter state updates and error toasts run on the UI
 * thread. The back key, the title back button and onDestroy all go through exitPreview, which
 * stops and releases the presenter. onStop stops the current page, and every onStart except the
 * first restarts it.
 */
package com.mm.android.direct.cctv.emap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.core.net.connect.ConnectionManager;
import com.mm.android.direct.cctv.preview.LivePreviewManager;
import com.mm.android.direct.cctv.preview.PreviewCallback;
import com.mm.android.direct.cctv.window.WindowInfo;
import com.mm.android.direct.commonmodule.util.CommonUtils;
import com.mm.android.direct.commonmodule.util.ErrorUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class EMapRealPlayActivity extends BaseActivity implements View.OnClickListener, PreviewCallback {
    private PlayWindow playWindow;
    private LivePreviewManager presenter;

    private int channelId;
    /**
     * Lets onStart skip its restart the first time, because onCreate has already started playback.
     */
    private boolean firstStart = true;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Ignores messages once the activity is finishing, since exitPreview has already
            // released the presenter.
            if(isFinishing()){
                return;
            }

            Bundle bundle;
            int index;

            switch(msg.what){
                // Sent by onStreamPlayed with the window index in arg1.
                case 1001:
                    index = msg.arg1;
                    presenter.setWindowState(WindowInfo.PlayState.PLAYING, index, null);

                    break;
                // Sent by onPlayerResult when the stream opened successfully; the text is empty.
                case 102:
                    index = msg.arg1;
                    String magic = (String)msg.obj;
                    presenter.onPlaySuccess(index, magic);
                    break;
                // Failure sent by onPlayerResult with the error text in obj, which is also shown
                // to the user.
                case 103:
                    index = msg.arg1;
                    String text = (String)msg.obj;
                    presenter.onPlayFailed(index, text);

                    showMessage(text);
                    break;
                // Bundle messages arrive through postBundleMessage and carry the window index
                // under "num" and the text under "textName".
                case 105:
                    int num = msg.getData().getInt("num");
                    String text1 = msg.getData().getString("textName");
                    presenter.onPlayFailed(num, text1);

                    showMessage(text1);
                    break;
                case -2147483269:
                    bundle = msg.getData();
                    int handle = bundle.getInt("num");
                    bundle.getString("textName");
                    // The fixed no-permission string is used for both the presenter and the
                    // message, not the bundle text.
                    presenter.onNoPermission(handle, getString(R.string.common_msg_no_permission));

                    showMessage(getString(R.string.common_msg_no_permission));
                    break;
                case 107:
                    bundle = msg.getData();
                    handle = bundle.getInt("num");
                    bundle.getString("textName");
                    // Reported as a connection failure with a fixed string.
                    presenter.onPlayFailed(handle, getString(R.string.common_connect_failed));

                    showMessage(getString(R.string.common_connect_failed));
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Packs the window index into arg1 and the text into obj, the layout that cases 102 and 103
     * read back.
     */
    private void sendTextMessage(int num, String text, int what){
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = num;
        msg.obj = text;

        handler.sendMessage(msg);
    }

    /**
     * The bundle goes into the message data, which cases 105, 107 and the no-permission case read
     * through getData.
     */
    private void sendBundleMessage(int what, Bundle data){
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(data);

        handler.sendMessage(msg);
    }

    private void sendArg1Message(int arg1, int what){
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;

        handler.sendMessage(msg);
    }

    /**
     * Must run before initViews, because the title lookup and the play window listeners use
     * channelId and the presenter. A missing extra gives -1.
     */
    private void initPresenter(){
        presenter = new LivePreviewManager();
        Intent intent = getIntent();

        channelId = intent.getIntExtra("channel_id", -1);
        presenter.setCallback(this);
    }

    private void initViews(){
        initTitle();
        initPlayWindow();
    }

    private void initTitle(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.title_layout);
        layout.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView)findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        imageView.setOnClickListener(this);

        ChannelInfo info = ChannelManager2.getInstance().getChannelById(channelId);

        if (info != null){
            TextView textView = (TextView)findViewById(R.id.title_center);
            textView.setText(info.getName());
        }
    }

    private void initPlayWindow(){
        playWindow = (PlayWindow)findViewById(R.id.playwindow);
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(presenter);
        playWindow.setPlayerEventListener(presenter);
        int selectedIndex = 0;
        // Selects the only cell; startPlayback plays into whichever cell is selected.
        playWindow.setCellSelected(selectedIndex);
        presenter.setPlayWindow(this.playWindow);

        // Makes the window a square the width of the display; a 1080-pixel-wide screen gives
        // 1080x1080.
        int winWidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(winWidth, winWidth);
        playWindow.setLayoutParams(layoutParams);
    }

    private void startPlayback(){
        ChannelInfo channelInfo = ChannelManager2.getInstance().getChannelById(channelId);

        // If the channel is no longer known, a toast is shown and nothing is played.
        if(channelInfo == null){
            showToast(R.string.push_chn_not_exist);
            return;
        }

        int selectIndex = playWindow.getSelectedWindowIndex();
        presenter.playChannel(selectIndex, channelId);
    }

    /**
     * Can run more than once, for example on back and then again from onDestroy; finish and its
     * slide animation happen only on the first call, while the activity is not yet finishing.
     */
    private void exitPreview(){
        presenter.stopAll();
        presenter.release();

        if(!isFinishing()) {
            this.finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onWindowInfo(int i, int i2, int i3) {

    }

    @Override
    public void onWindowRect(int i, int i2, int i3, int i4) {

    }

    @Override
    public void postBundleMessage(int i, Bundle bundle) {
        sendBundleMessage(i, bundle);
    }

    @Override
    public void onWindowZoom(int i, IWindowListener.ZoomType zoomType) {

    }

    @Override
    public void onWindowStatus(int i, boolean b, int i2) {

    }

    @Override
    public void onTimeChanged(long l) {

    }

    @Override
    public void onPtzBegin(IWindowListener.Direction direction) {

    }

    @Override
    public void onDeviceEvent(String s, final int i, final int id) {
        // The callback moves to the UI thread, where the presenter handles the device event before
        // the connection manager does.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.handleDeviceEvent(id, EMapRealPlayActivity.this);
                ConnectionManager.getInstance().handleDeviceEvent(id);
            }
        });
    }

    @Override
    public void onFullScreenChanged(boolean b) {

    }

    @Override
    public void onTalkChanged(boolean b, int i) {

    }

    /**
     * Returns true only when the cell was zoomed in and has been reset. Example: a scale of 2.0
     * resets to identity and returns true; a scale of 1.0 returns false.
     */
    @Override
    public boolean onResetScale(int i, int i2) {
        float scale = playWindow.getScale(i);
        boolean isScale = false;

        if(scale > 1.0F){
            playWindow.setIdentity(i);
            isScale = true;
        }

        return isScale;
    }

    @Override
    public boolean onWindowSlip(int i, IWindowListener.Direction direction) {
        return false;
    }

    @Override
    public void onWindowClosed(int i) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void startPlay(int i) {
        playWindow.playAsync(i);
    }

    @Override
    public void onWindowSwap(int i, int i2) {

    }

    @Override
    public void onWindowInfoEnd(int i, int i2, int i3) {

    }

    @Override
    public void onFlowChanged(long l) {

    }

    @Override
    public void onPtzEnd(IWindowListener.Direction direction) {

    }

    @Override
    public void onSoundChanged(boolean b, int i) {

    }

    @Override
    public void onStopPlay(int i) {

    }

    @Override
    public void onSnapshot(int i) {

    }

    @Override
    public void onRecord(int i) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_left_image:
                exitPreview();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle data) {
        // Set before super.onCreate so the play window is not in door mode when it is later
        // inflated and initialised.
        PlayWindow.isDoorMode = false;
        super.onCreate(data);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.setupWindow(this);

        setContentView(R.layout.emap_preview_layout);
        initPresenter();
        initViews();
        // Runs after initViews, because it reads the selected cell from the play window.
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        exitPreview();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;

        // The back key is consumed here, and exitPreview finishes the activity itself.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitPreview();
            isConsumed = true;
        }
        else {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    @Override
    public void onMoveWindowBegin(int i) {

    }

    @Override
    public boolean onMoveWindowEnd(int i, float v, float v1) {
        return false;
    }

    @Override
    public void onMovingWindow(int i, float v, float v1) {

    }

    @Override
    public void onPageChange(int i, int i2, int i3) {

    }

    /**
     * Chooses a message from the result. No camera in the cell: the result code's error text goes
     * out as 103. Unknown channel or device: "channel not exist" goes out as 103. resultCode 1
     * with data 0: an empty 102, and with any other data nothing is sent. Any other code: its
     * error text goes out as 103.
     */
    @Override
    public void onPlayerResult(int index, int resultCode, int data) {
        String errorCode = "";
        DirectBaseCamera camera = (DirectBaseCamera)playWindow.getCamera(index);

        if(camera == null){
            errorCode = ErrorUtil.getErrorMessage(resultCode, this);
            sendTextMessage(index, errorCode, 103);
            return;
        }

        // The device id is parsed from the camera's login parameters, and together with the
        // camera's channel number it identifies the ChannelInfo.
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        int remoteId = camera.channel;
        ChannelInfo info = ChannelManager2.getInstance().getChannelByDevice(deviceId, remoteId);
        DeviceInfo devInfo = DeviceManager.getInstance().getDevice(deviceId);

        if((info == null) || (devInfo == null)){
            errorCode = getString(R.string.push_chn_not_exist);
            sendTextMessage(index, errorCode, 103);
        }
        else if(resultCode == 1){ //Open stream success
            if(data == 0){
                sendTextMessage(index, "", 102);
            }
        }
        else {
            errorCode = ErrorUtil.getErrorMessage(resultCode, this);
            sendTextMessage(index, errorCode, 103);
        }
    }

    @Override
    public void onRecordStop(int i, int i2) {

    }

    @Override
    public void onSelectWinIndexChange(int i, int i2) {

    }

    @Override
    public void onStart() {
        if(firstStart){
            firstStart = false;
        }
        else {
            // Posted so that the restart of the current page, stopped in onStop, runs after
            // onStart finishes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                }
            });
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the stream whenever the activity is no longer visible; onStart resumes it.
        playWindow.stopCurPageAsync();
    }

    @Override
    public void onStreamPlayed(int index) {
        // Forwards to the handler as message 1001 so the presenter marks the window PLAYING on the
        // UI thread.
        sendArg1Message(index, 1001);
    }

    @Override
    public void onStreamStartRequest(int i) {

    }

    @Override
    public void onWindowSelected(int i) {

    }
}
