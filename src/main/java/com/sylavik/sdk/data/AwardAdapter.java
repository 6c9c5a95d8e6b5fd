/*
 * Shows a list of awards in which at most one invite award is visible at a time. The constructor
 * puts every non-invite award and the first invite into showList, and queues the other invites in
 * inviteList. Each row picks an icon by type, shows a return button only when the award can be
 * returned, and enables the get button by status. Clicks pass the row's Award to AwardFragment's
 * callback. Afterwards updateInviteData, updateNormalData or changeReturnBtn edit showList; none
 * of them calls notifyDataSetChanged itself.
 */
package com.sylavik.sdk.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.sdk.R;
import com.sylavik.sdk.ui.AwardFragment;

import java.util.ArrayList;
import java.util.List;

public class AwardAdapter extends BaseAdapter {

    private Context mContext;

    private AwardFragment.AdapterCallback mCallback;

    /**
     * showList backs every row; inviteList holds the invites not yet shown, in input order.
     */
    private List<Award> showList;
    private List<Award> inviteList;

    /**
     * 数据放在视图中
     */
    static class ViewHolder {
        ImageView ivAwardIcon;
        TextView tvAwardMsg;
        TextView tvAwardDetail;

        Button btnGet;
        Button btnReturn;
    }

    /**
     * 区分Button的类型
     */
    enum ButtonType {
        GET,
        RETURN;
    }

    public AwardAdapter(Context context, List<Award> list, AwardFragment.AdapterCallback cb) {
        mContext = context;
        mCallback = cb;

        showList = new ArrayList<Award>();
        inviteList = new ArrayList<Award>();

        // 只显示第一条邀请奖励
        boolean firstInvite = true;
        // Order is kept: input [share, invite A, gift, invite B, invite C] gives showList [share,
        // A, gift] and inviteList [B, C].
        for (Award award : list) {
            if (award.getAwardType() == Award.AWARD_INVITE) {
                if (firstInvite) {
                    showList.add(award);
                    firstInvite = false;
                } else {
                    inviteList.add(award);
                }
            } else {
                showList.add(award);
            }
        }
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row id is 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        if (null == convertView) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the holder caches the view lookups for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ujoy_item_lv_award, parent, false);

            mHolder = new ViewHolder();
            mHolder.ivAwardIcon = (ImageView)convertView.findViewById(R.id.ivAwardIcon);
            mHolder.tvAwardMsg = (TextView)convertView.findViewById(R.id.tvAwardMsg);
            mHolder.tvAwardDetail = (TextView)convertView.findViewById(R.id.tvAwardDetail);
            mHolder.btnGet = (Button)convertView.findViewById(R.id.btnGet);
            mHolder.btnReturn = (Button)convertView.findViewById(R.id.btnReturn);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)convertView.getTag();
        }

        fillView(mHolder, position);

        return convertView;
    }

    /**
     * 根据List中的数据填充View
     *
     * @param holder
     * @param position
     */
    private void fillView(ViewHolder holder, int position) {
        Award award = showList.get(position);

        // 加载图片
        switch (award.getAwardType()) {
            case Award.AWARD_SHARE:
                holder.ivAwardIcon.setImageResource(R.drawable.ujoy_award_icon_share);
                break;

            case Award.AWARD_GIFT:
                holder.ivAwardIcon.setImageResource(R.drawable.ujoy_award_icon_gift);
                break;

            case Award.AWARD_INVITE:
                holder.ivAwardIcon.setImageResource(R.drawable.ujoy_award_icon_invite);
                break;

            // Return awards reuse the gift icon.
            case Award.AWARD_RETURN:
                holder.ivAwardIcon.setImageResource(R.drawable.ujoy_award_icon_gift);
                break;

            default:
                break;
        }

        // 根据能否退货判断是否显示退货按钮
        switch (award.getIsReturn()) {
            case Award.CANNOT_RETURN:
                holder.btnReturn.setVisibility(View.GONE);
                break;

            case Award.CAN_RETURN:
                holder.btnReturn.setVisibility(View.VISIBLE);
                break;

            case Award.OTHER:
                holder.btnReturn.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // 控制Button enabled的样式，分为『已领取』和『领取』两种类型
        if (award.isAwardStatus()) {
            holder.btnGet.setEnabled(true);
        } else {
            holder.btnGet.setEnabled(false);
        }

        holder.tvAwardMsg.setText(award.getAwardMsg());
        holder.tvAwardDetail.setText(award.getAwardDetail());

        // New listeners are set on every bind so a recycled row's buttons act on the current
        // position.
        holder.btnGet.setOnClickListener(new ButtonClickListener(ButtonType.GET, position));
        holder.btnReturn.setOnClickListener(new ButtonClickListener(ButtonType.RETURN, position));
    }

    /**
     * 按钮点击的事件监听器
     */
    class ButtonClickListener implements View.OnClickListener {

        /**
         * mPosition is fixed at bind time; onClick looks up the Award in showList at that index
         * only when the click happens.
         */
        private ButtonType btnType;
        private int mPosition;

        public ButtonClickListener(ButtonType btnType, int position) {
            this.btnType = btnType;
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (btnType) {
                case GET:
                    mCallback.clickGetBtn(showList.get(mPosition));
                    break;

                case RETURN:
                    mCallback.clickReturnBtn(showList.get(mPosition));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 当获取邀请奖励时，更新InviteData List
     */
    public void updateInviteData(Award award) {
        // If invites are queued, the next one takes the claimed invite's slot so row order stays
        // the same: showList [share, A, gift] with queue [B, C] becomes [share, B, gift] with [C].
        // With an empty queue the invite is simply removed.
        if (!inviteList.isEmpty()) {
            // Award keeps Object equality, so the argument must be the same instance held in
            // showList; otherwise indexOf gives -1 and remove(-1) throws
            // IndexOutOfBoundsException.
            int index = showList.indexOf(award);
            showList.remove(index);
            showList.add(index, inviteList.get(0));
            inviteList.remove(0);
        } else {
            showList.remove(award);
        }
    }

    /**
     * 当获取礼包后，更新Normal List
     */
    public void updateNormalData(Award award) {
        // Removes by identity; an award not in showList leaves the list unchanged.
        showList.remove(award);
    }

    /**
     * 当退货后，删除退货按钮
     */
    public void changeReturnBtn(Award award) {
        // Only marks the award CANNOT_RETURN, so its return button is hidden at the next bind.
        if (showList.contains(award)) {
            int index = showList.indexOf(award);
            showList.get(index).setIsReturn(Award.CANNOT_RETURN);
        }
    }
}
