/*
 * Shows five Facebook invite gift levels and lets the user claim one once enough friends are
 * invited. A gift click stores its level in the shared level field, checks the locally stored
 * invite count against that level's threshold, and if it is met sends a signed check request.
 * checkCallback then decides from hashed server fields whether the level was already claimed, or
 * asks changeRewardState to mark it claimed with a second signed request. Claimed levels are kept
 * in SharedPreferences and drawn pressed and unclickable, both at start and after each claim.
 */
package com.sylavik.sdk.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.api.UjoyCallbackInstance;
import com.sylavik.sdk.data.ChangeAwardData;
import com.sylavik.sdk.data.CheckAwardData;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.FileUtil;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.sylavik.sdk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 填写邀请信息界面
 *              </p>
 */

public class FbLeftFragment extends Fragment implements View.OnClickListener
{

    private ImageView         ivGift_one, ivGift_two, ivGift_three;
    private ImageView         ivGift_four, ivGift_five;
    private ImageView         ivFBicon;
    private Button            btnCheck;
    private Context           appContext;
    /**
     * Gift level (1 to 5) being checked; set by checkRewardsState before any request and read by
     * the callbacks, the dialogs and changeSp when the responses arrive.
     */
    private int               level                      = 0;

    // 不同档次礼包对应的Facebook好友数量的配置
    private static final int  NUM_LEVEL_ONE              = 1;
    private static final int  NUM_LEVEL_TWO              = 9;
    private static final int  NUM_LEVEL_THREE            = 30;
    private static final int  NUM_LEVEL_FOUR             = 60;
    private static final int  NUM_LEVEL_FIVE             = 99;

    private String            linkFacebook;
    /**
     * Gift texts for levels 1 to 5, taken from indices 2 to 6 of the intent list; passed to
     * AwardActivity and appended to the claim dialog message.
     */
    private String            giftLevel1, giftLevel2, giftLevel3, giftLevel4, giftLevel5;
    /**
     * Progress dialog created for each gift click; dismissed on every ending path of the check,
     * and again by changeCallback on a network error.
     */
    private CustomProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View fbLeftView = inflater.inflate(R.layout.ujoy_fragment_fb_left, container, false);

        initView(fbLeftView);

        return fbLeftView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the views already exist here, while the
        // intent data and appContext are only set now and are not yet available inside initView.
        initLocalData();
    }

    /**
     * 接收Activity传递的内容并赋值
     */
    private void initLocalData()
    {
        // The list must hold at least eight entries: 0 message, 1 title, 2 to 6 gift texts, 7
        // link. If the extra is missing, the gift and link fields stay null and the activity's
        // invite text is left unchanged.
        ArrayList<String> inviteInfo = getActivity().getIntent().getStringArrayListExtra("inviteInfo");
        if (null != inviteInfo)
        {
            // 填写的信息内容，及邀请方式
            ((FriendListActivityFragment) getActivity()).msgInvite = inviteInfo.get(0);
            ((FriendListActivityFragment) getActivity()).titleInvite = inviteInfo.get(1);
            // 等级信息的赋值
            giftLevel1 = inviteInfo.get(2);
            giftLevel2 = inviteInfo.get(3);
            giftLevel3 = inviteInfo.get(4);
            giftLevel4 = inviteInfo.get(5);
            giftLevel5 = inviteInfo.get(6);
            // 跳转链接
            linkFacebook = inviteInfo.get(7);
        }
        // Kept for changeSp, which writes the claimed flag through this context.
        appContext = getActivity().getApplicationContext();
    }

    /**
     * 初始化控件
     * 
     * @param fbLeftView
     */
    private void initView(View fbLeftView)
    {
        ivGift_one = (ImageView) fbLeftView.findViewById(R.id.ivGift_one);
        ivGift_two = (ImageView) fbLeftView.findViewById(R.id.ivGift_two);
        ivGift_three = (ImageView) fbLeftView.findViewById(R.id.ivGift_three);
        ivGift_four = (ImageView) fbLeftView.findViewById(R.id.ivGift_four);
        ivGift_five = (ImageView) fbLeftView.findViewById(R.id.ivGift_five);
        ivFBicon = (ImageView) fbLeftView.findViewById(R.id.ivFBicon);
        btnCheck = (Button) fbLeftView.findViewById(R.id.btnCheck);

        ivGift_one.setOnClickListener(this);
        ivGift_two.setOnClickListener(this);
        ivGift_three.setOnClickListener(this);
        ivGift_four.setOnClickListener(this);
        ivGift_five.setOnClickListener(this);
        ivFBicon.setOnClickListener(this);
        btnCheck.setOnClickListener(this);

        // Levels already stored as claimed start with the pressed image and with clicks turned
        // off, so they cannot start another check.
        if (SharedPreferencesHelper.getInstance().getAwardLevel(getActivity(), 1))
        {
            ivGift_one.setImageResource(R.drawable.ujoy_gift_press);
            ivGift_one.setClickable(false);
        }
        if (SharedPreferencesHelper.getInstance().getAwardLevel(getActivity(), 2))
        {
            ivGift_two.setImageResource(R.drawable.ujoy_gift_press);
            ivGift_two.setClickable(false);
        }
        if (SharedPreferencesHelper.getInstance().getAwardLevel(getActivity(), 3))
        {
            ivGift_three.setImageResource(R.drawable.ujoy_gift_press);
            ivGift_three.setClickable(false);
        }
        if (SharedPreferencesHelper.getInstance().getAwardLevel(getActivity(), 4))
        {
            ivGift_four.setImageResource(R.drawable.ujoy_gift_press);
            ivGift_four.setClickable(false);
        }
        if (SharedPreferencesHelper.getInstance().getAwardLevel(getActivity(), 5))
        {
            ivGift_five.setImageResource(R.drawable.ujoy_gift_press);
            ivGift_five.setClickable(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched against the fields; each gift icon passes its own level 1 to 5 to
        // checkRewardsState.
        if (v.equals(btnCheck))
        {
            checkAwards();
        }
        else if (v.equals(ivGift_one))
        {
            checkRewardsState(1);
        }
        else if (v.equals(ivGift_two))
        {
            checkRewardsState(2);
        }
        else if (v.equals(ivGift_three))
        {
            checkRewardsState(3);
        }
        else if (v.equals(ivGift_four))
        {
            checkRewardsState(4);
        }
        else if (v.equals(ivGift_five))
        {
            checkRewardsState(5);
        }
        else if (v.equals(ivFBicon))
        {
            openAppLink();
        }
    }

    /**
     * 打开Facebook主页
     */
    private void openAppLink()
    {
        Uri uri = Uri.parse("http://" + linkFacebook);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * 查看奖励信息
     */
    private void checkAwards()
    {
        Intent intent = new Intent(getActivity(), AwardActivity.class);
        // 将获取的信息传递给领取奖励界面
        intent.putExtra("giftInfo", new String[] { giftLevel1, giftLevel2, giftLevel3, giftLevel4, giftLevel5 });
        startActivity(intent);
    }

    /**
     * 点击不同等级的领取，判断是否满足领取条件
     * 
     * @param level 具体等级
     */
    private void checkRewardsState(int level)
    {
        // A new dialog is made on each click and stored in the shared field, which the callbacks
        // later dismiss.
        dialog = new CustomProgressDialog(getActivity());
        dialog.show();

        // Stored before the request so both callbacks, which read the field later, know which
        // level the response belongs to.
        this.level = level;
        // 获取当前用户已邀请好友数量
        int num = FileUtil.getNameCount(getActivity());
        // A count of zero or less means no invites are recorded yet and gets its own message
        // instead of the threshold check.
        if (num > 0)
        {
            if (sendByLevel(num))
            {
                String userId = UserInformation.getInstance().getUserId();
                String ptcodeMd5 = CommonUtil.getMd5Str(UserInformation.getInstance().getPtcode());
                String game = UserInformation.getInstance().getGameCode();
                String time = CommonUtil.getTime();// 获取系统时间
                // The request sign is MD5 over MD5(ptcode) + userId + game code + time; the same
                // time value is also sent in CheckAwardData.
                String sign = CommonUtil.getMd5Str(ptcodeMd5 + userId + game + time);
                CheckAwardData checkAwardData = new CheckAwardData(userId, sign, time);
                DoRequestUtils.doRequest(getActivity(), checkCallback, new RequestModel(Constant.ACTIVITY_URL + Constant.GETACTIVITY_URL, getActivity()
                        , checkAwardData));
            }
            else
            {
                dialog.dismissCPDialog();
                CommonUtil.showToast(getActivity(), getString(R.string.invite_more_friends)); // 好友数量不够
            }
        }
        else
        {
            dialog.dismissCPDialog();
            CommonUtil.showToast(getActivity(), getString(R.string.invite_friends_please)); // 未邀请好友
        }
    }

    /**
     * 根据等级判断是否满足领取条件
     * 
     * @param num
     * @return
     */
    private boolean sendByLevel(int num)
    {
        // Each level needs at least its threshold of invited friends, since num > N - 1 equals num
        // >= N for integers; for level 2, 8 friends give false and 9 give true. An unknown level
        // falls through to false.
        switch (level)
        {
            case 1:
                if (num > NUM_LEVEL_ONE - 1)
                {
                    return true;
                }
                break;
            case 2:
                if (num > NUM_LEVEL_TWO - 1)
                {
                    return true;
                }
                break;
            case 3:
                if (num > NUM_LEVEL_THREE - 1)
                {
                    return true;
                }
                break;
            case 4:
                if (num > NUM_LEVEL_FOUR - 1)
                {
                    return true;
                }
                break;
            case 5:
                if (num > NUM_LEVEL_FIVE - 1)
                {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    NetUtil.DataCallback<JSONObject> checkCallback = new NetUtil.DataCallback<JSONObject>()
    {

        @Override
        public void callbackSuccess(JSONObject jsonData)
        {
            // Only code 1 goes on to the claimed check; any other code shows the server message
            // and closes the dialog.
            if (jsonData.optInt("code") == 1)
            {
                judgeIfGot(jsonData);
            }
            else
            {
                String error = jsonData.optString("message");
                CommonUtil.showToast(getActivity(), error);
                dialog.dismissCPDialog();
            }
        }

        /**
         * 判断是否领取过对应档次的奖励
         * @param jsonData
         */
        private void judgeIfGot(JSONObject jsonData)
        {
            // Two candidate hashes are built from MD5(ptcode), the level, a flag digit and the
            // server timeStamp: a field matching flag 1 means the level was already claimed, one
            // matching flag 0 means it is not claimed yet. A field matching neither shows the
            // missing parameter message.
            String timeStamp = jsonData.optString("timeStamp");
            String ptcodeMD5 = CommonUtil.getMd5Str(UserInformation.getInstance().getPtcode());
            String level_accept = CommonUtil.getMd5Str(ptcodeMD5 + level + "1" + timeStamp);
            String level_refuse = CommonUtil.getMd5Str(ptcodeMD5 + level + "0" + timeStamp);
            
            // Dismissed before branching, so the follow-up request from changeRewardState runs
            // with no progress dialog showing.
            dialog.dismissCPDialog();

            switch (level)
            {
                case 1:
                    String activityOne = jsonData.optString("activityOne");
                    // Already claimed: the local flag is stored, the icon greyed, and the
                    // already-claimed dialog shown.
                    if (level_accept.equals(activityOne))
                    {
                        changeSp();
                        showYesAward();
                    }
                    else if (level_refuse.equals(activityOne))
                    {
                        // Not claimed yet: ask the server to mark this level claimed; the local
                        // flag is only stored once that request succeeds.
                        changeRewardState();
                    }
                    else
                    {
                        CommonUtil.showToast(getActivity(), getString(R.string.error_param_miss));
                    }
                    break;
                case 2:
                    // Levels 2 to 5 repeat the same test, each with its own response field.
                    String activityTwo = jsonData.optString("activityTwo");
                    if (level_accept.equals(activityTwo))
                    {
                        changeSp();
                        showYesAward();
                    }
                    else if (level_refuse.equals(activityTwo))
                    {
                        changeRewardState();
                    }
                    else
                    {
                        CommonUtil.showToast(getActivity(), getString(R.string.error_param_miss));
                    }
                    break;
                case 3:
                    String activityThree = jsonData.optString("activityThree");
                    if (level_accept.equals(activityThree))
                    {
                        changeSp();
                        showYesAward();
                    }
                    else if (level_refuse.equals(activityThree))
                    {
                        changeRewardState();
                    }
                    else
                    {
                        CommonUtil.showToast(getActivity(), getString(R.string.error_param_miss));
                    }
                    break;
                case 4:
                    String activityFour = jsonData.optString("activityFour");
                    if (level_accept.equals(activityFour))
                    {
                        changeSp();
                        showYesAward();
                    }
                    else if (level_refuse.equals(activityFour))
                    {
                        changeRewardState();
                    }
                    else
                    {
                        CommonUtil.showToast(getActivity(), getString(R.string.error_param_miss));
                    }
                    break;
                case 5:
                    String activityFive = jsonData.optString("activityFive");
                    if (level_accept.equals(activityFive))
                    {
                        changeSp();
                        showYesAward();
                    }
                    else if (level_refuse.equals(activityFive))
                    {
                        changeRewardState();
                    }
                    else
                    {
                        CommonUtil.showToast(getActivity(), getString(R.string.error_param_miss));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void callbackError(String error)
        {
            // Network failure: closes the dialog and shows the error text.
            dialog.dismissCPDialog();
            CommonUtil.showToast(getActivity(), error);
        }
    };

    /**
     * 更新对应等级未领取的状态
     */
    private void changeRewardState()
    {
        String userId = UserInformation.getInstance().getUserId();
        String ptcodeMd5 = CommonUtil.getMd5Str(UserInformation.getInstance().getPtcode());
        String game = UserInformation.getInstance().getGameCode();
        String time = CommonUtil.getTime();// 获取系统时间
        // The level number is sent as the activity and also enters the sign MD5(MD5(ptcode) +
        // userId + game + activity + time); for level 3 the activity is "3".
        String activity = String.valueOf(level);
        String sign = CommonUtil.getMd5Str(ptcodeMd5 + userId + game + activity + time);
        ChangeAwardData changeAwardData = new ChangeAwardData(userId, sign, time, activity);
        DoRequestUtils.doRequest(getActivity(), changeCallback, new RequestModel(Constant.ACTIVITY_URL + Constant.MODIFYACTIVITY_URL,
                getActivity(), changeAwardData));
    }

    NetUtil.DataCallback<JSONObject> changeCallback = new NetUtil.DataCallback<JSONObject>()
    {

        @Override
        public void callbackSuccess(JSONObject jsonData)
        {
            // On code 1 the flag is stored, the claim dialog with the gift text is shown and the
            // invite callback is told; on any other code only the message is shown.
            if (jsonData.optInt("code") == 1)
            {
                /**
                 * 成功后再对SP值进行改变
                 */
                changeSp();
                showNoAward();
                callbackData();
            }
            else
            {
                String error = jsonData.optString("message");
                CommonUtil.showToast(getActivity(), error);
            }
        }

        @Override
        public void callbackError(String error)
        {
            dialog.dismissCPDialog();
            CommonUtil.showToast(getActivity(), error);
        }
    };

    /**
     * 对SP进行改变
     */
    private void changeSp()
    {
        // Stores the current level as claimed; initView reads the same flag per level on the next
        // start to grey the icon.
        SharedPreferencesHelper.getInstance().setAwardLevel(appContext, level);
    }

    /**
     * 判断已经领取过对应等级的奖励时，显示对话框
     */
    private void showYesAward()
    {
        // Message-only dialog; the switch below greys the matching icon before the dialog is
        // shown.
        AlertDialog.Builder builderAlready = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getString(R.string.have_got_award)).setPositiveButton(R.string.I_know, null);

        switch (level)
        {
            case 1:
                ivGift_one.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_one.setClickable(false);
                break;
            case 2:
                ivGift_two.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_two.setClickable(false);
                break;
            case 3:
                ivGift_three.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_three.setClickable(false);
                break;
            case 4:
                ivGift_four.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_four.setClickable(false);
                break;
            case 5:
                ivGift_five.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_five.setClickable(false);
                break;
            default:
                break;
        }
        builderAlready.show();
    }

    /**
     * 判断成功领取未领取过的奖励时，显示对话框
     */
    private void showNoAward()
    {
        // Title and message are picked per level, the message being the level's label followed by
        // the gift text from the intent; an unknown level shows a dialog with only the icon and
        // button.
        AlertDialog.Builder builderComplete = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.I_know, null);

        switch (level)
        {
            case 1:
                builderComplete.setTitle(R.string.small_gift_pack);
                builderComplete.setMessage(getString(R.string.invite_level_1) + giftLevel1);

                ivGift_one.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_one.setClickable(false);
                break;
            case 2:
                builderComplete.setTitle(R.string.huge_gift_pack);
                builderComplete.setMessage(getString(R.string.invite_level_2) + giftLevel2);

                ivGift_two.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_two.setClickable(false);
                break;
            case 3:
                builderComplete.setTitle(R.string.rare_gift_pack);
                builderComplete.setMessage(getString(R.string.invite_level_3) + giftLevel3);

                ivGift_three.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_three.setClickable(false);
                break;
            case 4:
                builderComplete.setTitle(R.string.super_gift_pack);
                builderComplete.setMessage(getString(R.string.invite_level_4) + giftLevel4);

                ivGift_four.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_four.setClickable(false);
                break;
            case 5:
                builderComplete.setTitle(R.string.luxury_gift_pack);
                builderComplete.setMessage(getString(R.string.invite_level_5) + giftLevel5);

                ivGift_five.setImageDrawable(getResources().getDrawable(R.drawable.ujoy_gift_press));
                ivGift_five.setClickable(false);
                break;
            default:
                break;
        }
        builderComplete.show();
    }

    /**
     * 回调告诉用户礼包已领取
     */
    private void callbackData()
    {
        // 回调用户邀请等级
        Map<String, String> callBackData = new HashMap<String, String>();
        // The reported level is zero-based: level 1 is sent as "0" and level 5 as "4".
        callBackData.put("inviteLevel", String.valueOf(level - 1));
        UjoyCallbackInstance.getInstance().getInviteCallBack().callback(callBackData);
    }
}
