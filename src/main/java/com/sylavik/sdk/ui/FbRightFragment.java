/*
 * Lists Facebook friends still to invite, sends a Facebook request dialog to the selected ones,
 * and keeps the shown invite count in step with the names file. The adapter is built over the
 * shared TmacFB.users list with this fragment, and the public ids and names sets hold the current
 * selection that inviteFriendById reads. After a sent request, the selected names are written
 * through FileUtil, matching users are removed from TmacFB.users, the selection is cleared and the
 * list and count are rebuilt.
 */
package com.sylavik.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.sylavik.sdk.R;
import com.sylavik.sdk.data.FriendListAdapter;
import com.sylavik.sdk.data.User;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.FileUtil;
import com.sylavik.sdk.utils.TmacFB;

import java.util.HashSet;
import java.util.Set;

/**
 * @className FbRightFragment.java
 *            </p>
 * 
 * @description Facebook右侧邀请列表
 */
public class FbRightFragment extends Fragment implements View.OnClickListener
{

    private ListView      lvInvite;                  // 邀请列表的ListView
    private Button        btnSend;                   // 邀请按钮
    private TextView      tvNum;                     // 已邀请人数
    private FriendListAdapter adapter;              // 好友列表适配器

    /**
     * Read when sending and cleared after a sent request; nothing in this class adds to these
     * sets.
     */
    public Set<String>    ids  = new HashSet<String>();   // 已勾选好友的ID集合
    
    public Set<String> names = new HashSet<String>(); // 已勾选好友的姓名集合

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fbRightView = inflater.inflate(R.layout.ujoy_fragment_fb_right, container, false);
        initView(fbRightView);
        return fbRightView;
    }

    /**
     * 初始化View
     */
    private void initView(View fbRightView)
    {
        lvInvite = (ListView) fbRightView.findViewById(R.id.lvInvite);
        btnSend = (Button) fbRightView.findViewById(R.id.btnSend);
        tvNum = (TextView) fbRightView.findViewById(R.id.tvNum);

        btnSend.setOnClickListener(this);
        
        // The adapter gets this fragment and the static TmacFB.users list, so removals from that
        // list after a send affect every holder of it.
        adapter = new FriendListAdapter(this, TmacFB.users);
        lvInvite.setAdapter(adapter);
        // The count shown is the number of names stored through FileUtil, not the size of the
        // current selection.
        setNum(FileUtil.getNameCount(getActivity()));
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(btnSend))
            inviteFriendById();
    }
    
    /**
     * 
     * @Description 设置邀请人数
     * @param num
     */
    public void setNum(int num)
    {
        tvNum.setText(String.valueOf(num));
    }

    /**
     * 
     * @Description 通过好友ID进行邀请
     */
    private void inviteFriendById()
    {
        // 未勾选好友时提示
        if (ids.isEmpty())
        {
            CommonUtil.showToast(getActivity(), getString(R.string.select_friends_first));
            return;
        }

        // 将id拼接成请求数据
        StringBuffer id_str = new StringBuffer();
        // Because an empty selection returns early, at least one id is appended and the trailing
        // comma can always be cut; ids a and b give a,b, and then a,b in set iteration order.
        for (String id : ids)
        {
            id_str.append(id).append(",");
        }
        // 去掉最后一个逗号
        id_str.delete(id_str.length() - 1, id_str.length());
        
        // 设置请求参数
        Bundle params = new Bundle();
        // Title and message come from fields that FbLeftFragment sets on the hosting
        // FriendListActivityFragment; the cast needs that activity type.
        params.putString("title", ((FriendListActivityFragment) getActivity()).titleInvite); // 设置请求标题
        params.putString("message", ((FriendListActivityFragment) getActivity()).msgInvite); // 设置请求内容
        params.putString("to", id_str.toString()); // 接收好友的ID
        
        // 获取当前会话
        Session session = Session.getActiveSession();
        // 构造邀请对话框
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(), session, params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener()
                {
                    @Override
                    public void onComplete(Bundle values, FacebookException error)
                    {
                        // A cancel exception means the user closed the dialog; any other error is
                        // shown as the invite limit message.
                        if (error != null)
                        {

                            if (error instanceof FacebookOperationCanceledException)
                            {
                                // 取消发送
                                CommonUtil.showToast(getActivity(), getString(R.string.request_cancelled));
                            }
                            else
                            {
                                // 超出邀请人数上限
                                CommonUtil.showToast(getActivity(), getString(R.string.person_num_limit));
                            }
                        }
                        else
                        {
                            // Without an error, only a returned request id counts as sent; a
                            // missing id is treated as a cancel.
                            final String requestId = values.getString("request");
                            if (requestId != null)
                            {
                                updateDataSource();
                                // 邀请发送成功
                                CommonUtil.showToast(getActivity(), getString(R.string.request_sent));
                            }
                            else
                            {
                                // 取消发送
                                CommonUtil.showToast(getActivity(), getString(R.string.request_cancelled));
                            }
                        }
                    }

                    /**
                     * 发送邀请后更新数据源
                     * 
                     */
                    private void updateDataSource()
                    {
                        // 将已邀请数据写入文件
                        StringBuffer nameSb = new StringBuffer();
                        // Each selected name is joined with a trailing comma and handed to
                        // FileUtil.writeNameFile, whose stored count later feeds setNum.
                        for (String name : names)
                        {
                            nameSb.append(name).append(",");
                        }
                        FileUtil.writeNameFile(getActivity(), nameSb.toString());

                        // 将邀请过的人从当前页的用户列表中移除
                        for (String id : ids)
                        {
                            // For each sent id the first user with that id is removed and the
                            // inner loop stops at once, so it never goes on over the shifted
                            // indices.
                            for (int i = 0; i < TmacFB.users.size(); i++)
                            {
                                User user = TmacFB.users.get(i);
                                if (id.equals(user.getId()))
                                {
                                    TmacFB.users.remove(user);
                                    break;
                                }
                            }
                        }
                            
                        // 清空已勾选数据源
                        ids.clear();
                        // Clearing both sets keeps the next send from including these friends
                        // again.
                        names.clear();

                        // 刷新列表
                        adapter = new FriendListAdapter(FbRightFragment.this, TmacFB.users);
                        // A fresh adapter over the shortened list replaces the old one rather than
                        // notifying it.
                        lvInvite.setAdapter(adapter);

                        // 更新所提示的信息
                        setNum(FileUtil.getNameCount(getActivity()));
                    }

                }).build();

        // Everything that follows sending happens in the completion listener above.
        requestsDialog.show();
    }
}
