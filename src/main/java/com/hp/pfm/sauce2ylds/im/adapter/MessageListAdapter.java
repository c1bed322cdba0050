/*
 * Binds a list of IMMessage records to a chat ListView using two row layouts: messages whose
 * msgType is 0 are drawn as incoming on the left, and all others as sent on the right. getView
 * inflates a row or reuses one, keeps its views in a holder stored as the row's tag, and fills in
 * the time, the name, the avatar and the text with emoji spans. A long press on the message text
 * records the row in mSelectedRow and opens a two-item popup. That popup copies the text to the
 * clipboard, or deletes the message from stored history and from the list. The context must be an
 * IMChatActivity, because the constructor and the row code cast it and use its group info and
 * image loader.
 */
package com.hp.pfm.sauce2ylds.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.IMChatActivity;
import com.hp.pfm.sauce2ylds.activitys.IMPersonalInformationActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.FaceTextUtils;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.utils.ImageLoaderTools;
import com.hp.pfm.sauce2ylds.widget.RoundedImageView;
import com.hp.pfm.sauce2ylds.widget.popupwin.PopuItem;
import com.hp.pfm.sauce2ylds.widget.popupwin.PopuJar;
import com.hp.pfm.sauce2ylds.widget.xlist.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<IMMessage> items;

    /**
     * Shared by every call to getView and overwritten on each one, so these hold only the holder
     * of the row bound most recently, never a per-row state.
     */
    private HoldView1 holdView1;
    private HoldView2 holdView2;
    /**
     * Written by the long-press handlers just before the popup opens and read by the popup
     * listener, so it must be a valid index into items when a popup item is clicked.
     */
    protected int mSelectedRow; // 这里的row指的就是ListView的某一列(ItemView)
    private PopuJar mPopuJar;

    private DisplayImageOptions imgOptions;
    private XListView adapterList;

    private User u_myself;

    private IMChatActivity imChatActivity;
    /**
     * Creator id of the group, left null when the activity has no groupInfo; it is passed to the
     * profile screen when an incoming avatar is tapped.
     */
    private String CreateId;

    /**
     * Casting context to IMChatActivity throws for any other context; u_myself may come back null
     * here, and the sent-row code handles that case.
     */
    public MessageListAdapter(Context context, List<IMMessage> items, XListView adapterList) {
        this.context = context;
        imChatActivity = (IMChatActivity) context;
        if (imChatActivity.groupInfo != null)
            CreateId = imChatActivity.groupInfo.getCreate_id();
        this.items = items;
        this.adapterList = adapterList;
        this.u_myself = UserManager.getInstance(context).getUser(LoginConfigManager.getInstance(context).getJid());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgOptions = ImageLoaderTools.setDafaultImage(context, R.drawable.im_ivater_logo);
        initPopWin();
    }

    /**
     * Returns the live list, the same instance that the popup's delete action removes from.
     */
    public List<IMMessage> getItems() {
        return items;
    }

    /**
     * Takes a copy of the list that is passed in, which the caller keeps as it is.
     */
    public void setItems(List<IMMessage> items) {
        this.items = new ArrayList<IMMessage>(items);
    }

    /**
     * Builds the copy/delete popup once per adapter; the listener treats id 1 as copy and any
     * other id as delete.
     */
    private void initPopWin() {
        final ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        PopuItem addItem = new PopuItem(1, "复制");
        PopuItem acceptItem = new PopuItem(2, "删除");
        mPopuJar = new PopuJar(context, 0);
        mPopuJar.addPopuItem(addItem);
        mPopuJar.addPopuItem(acceptItem);

        mPopuJar.setOnPopuItemClickListener(new PopuJar.OnPopuItemClickListener() {

            @Override
            public void onItemClick(PopuJar source, int pos, int actionId) {
                // Uses the row recorded by the most recent long press, not the pos argument.
                IMMessage info = items.get(mSelectedRow);
                if (actionId == 1) {
                    // Copies the text after getDataContent, which is the same string the row
                    // displays before emoji spans are applied.
                    clip.setText(StringUtil.getDataContent(info.getContent()));
                } else {
                    // delete
                    MessageManager.getInstance(context).delChatHisById(info.get_id());
                    items.remove(info);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Unlike setItems, keeps the caller's list itself, so later changes the caller makes show up
     * here. When isRefresh is false it scrolls to the last row, e.g. 10 items gives
     * setSelection(9).
     */
    public void refreshList(List<IMMessage> items, boolean isRefresh) {
        this.items = items;
        this.notifyDataSetChanged();
        if (!isRefresh)
            adapterList.setSelection(items.size() - 1);
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across insertions or
        // deletions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = items.get(position);
        // Only msgType 0 counts as incoming; every other value, including unexpected ones, is
        // drawn with the sent layout.
        return message.getMsgType() == 0 ? ComingMsg : SendMsg;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants so that ListView hands back a recycled view only
        // to a row of the same type.
        return 2;
    }

    /**
     * These values are view-type indices and must stay within 0..getViewTypeCount()-1.
     */
    final int ComingMsg = 0;
    final int SendMsg = 1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case ComingMsg:
                    holdView1 = new HoldView1();
                    // The row is inflated against parent for its layout params but is not
                    // attached, because ListView attaches the rows itself.
                    convertView = inflater.inflate(R.layout.formclient_chat_in, parent, false);

                    holdView1.head = (RoundedImageView) convertView.findViewById(R.id.left_from_head);
                    holdView1.name = (TextView) convertView.findViewById(R.id.left_formclient_row_userid);
                    holdView1.time = (TextView) convertView.findViewById(R.id.left_formclient_row_date);
                    holdView1.content = (TextView) convertView.findViewById(R.id.left_formclient_row_msg);

                    convertView.setTag(holdView1);

                    break;

                case SendMsg:
                    holdView2 = new HoldView2();
                    convertView = inflater.inflate(R.layout.formclient_chat_out, parent, false);

                    holdView2.head = (RoundedImageView) convertView.findViewById(R.id.right_from_head);
                    holdView2.name = (TextView) convertView.findViewById(R.id.right_formclient_row_userid);
                    holdView2.time = (TextView) convertView.findViewById(R.id.right_formclient_row_date);
                    holdView2.content = (TextView) convertView.findViewById(R.id.right_formclient_row_msg);

                    convertView.setTag(holdView2);
                    break;
            }
        } else {
            switch (type) {
                case ComingMsg:
                    // The tag cast relies on ListView recycling views by type; a sent-row view
                    // here would throw ClassCastException.
                    holdView1 = (HoldView1) convertView.getTag();
                    break;

                case SendMsg:
                    holdView2 = (HoldView2) convertView.getTag();
                    break;
            }
        }

        IMMessage message = items.get(position);
        switch (type) {
            case ComingMsg:
                holdView1.time.setText(message.getTime());

                // The time is hidden when the previous message was sent in the same minute; the
                // first row always shows it.
                holdView1.time.setVisibility(View.VISIBLE);
                if (position != 0) {
                    String prevTime = items.get(position - 1).getTime();
                    boolean res = compareTime(prevTime, message.getTime());
                    if (res) {
                        holdView1.time.setVisibility(View.GONE);
                    } else {
                        holdView1.time.setVisibility(View.VISIBLE);
                    }
                }

                int category = message.getMsgCategory();
                // For category 0 the other party is fromSubJid, otherwise msgSender; a category
                // other than 0 or 1 looks up no user and so falls back to showing the stripped id
                // in to.
                String to = category == 0 ? message.getFromSubJid() : message.getMsgSender();

                User u = null;
                String logourl = "";
                if (category == 0) {
                    u = UserManager.getInstance(context).getUser(message.getFromSubJid());
                } else if (category == 1) {
                    u = UserManager.getInstance(context).getUser(message.getMsgSender());
                }

                String name;
                if (u != null) {
                    logourl = u.getLogoUrl();

                    name = u.getName();
                    // A missing name, or the literal text "null", falls back to the user's JID
                    // passed through removePtserver.
                    if (name == null || name.equals("null"))
                        name = StringUtil.removePtserver(u.getJID());
                } else
                    name = StringUtil.removePtserver(to);

                // logourl stays empty when no user was found; if the loader throws, the row shows
                // the default logo instead.
                try {
                    ((IMChatActivity) context).imgLoader
                            .displayImage(logourl, holdView1.head,
                                    imgOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    holdView1.head.setImageResource(R.drawable.im_ivater_logo);
                }
                holdView1.name.setText(name);
                SpannableString spannableString = FaceTextUtils.toSpannableString(context,
                        StringUtil.getDataContent(message.getContent()));
                holdView1.content.setText(spannableString);

                // Copied into a final local so the anonymous click listener can capture it.
                final String s = to;
                holdView1.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, IMPersonalInformationActivity.class);
                        intent.putExtra("to", s);
                        intent.putExtra("createId", CreateId);
                        context.startActivity(intent);
                    }
                });

                holdView1.content.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Records which row was pressed before the popup opens, so copy or delete
                        // acts on this message.
                        mSelectedRow = position; // 获得选定列
                        mPopuJar.show(v);
                        return false;
                    }

                });
                break;

            case SendMsg:
                // Without the logged-in user's record, the row shows the default logo and the raw
                // login JID as the name.
                if (u_myself != null) {
                    try {
                        ((IMChatActivity) context).imgLoader
                                .displayImage(
                                        u_myself.getLogoUrl(),
                                        holdView2.head, imgOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holdView2.head.setImageResource(R.drawable.im_ivater_logo);
                    }
                    name = u_myself.getName();
                    if (name == null || name.equals("null")) {
                        name = StringUtil.removePtserver(u_myself.getJID());
                    }
                    holdView2.name.setText(name);
                } else {
                    holdView2.head.setImageResource(R.drawable.im_ivater_logo);
                    holdView2.name.setText(LoginConfigManager.getInstance(context).getJid());
                }
                holdView2.time.setText(message.getTime());
                holdView2.time.setVisibility(View.VISIBLE);
                if (position != 0) {
                    String prevTime = items.get(position - 1).getTime();
                    boolean res = compareTime(prevTime, message.getTime());
                    if (res) {
                        holdView2.time.setVisibility(View.GONE);
                    } else {
                        holdView2.time.setVisibility(View.VISIBLE);
                    }
                }
                SpannableString ss = FaceTextUtils.toSpannableString(context,
                        StringUtil.getDataContent(message.getContent()));
                holdView2.content.setText(ss);

                // Opens the profile for the user's own JID with request code 100, so the result
                // comes back to IMChatActivity.
                holdView2.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String fromJID = LoginConfigManager.getInstance(context).getJid();
                        Intent intent = new Intent(context, IMPersonalInformationActivity.class);
                        intent.putExtra("to", fromJID);
                        ((IMChatActivity) context).startActivityForResult(intent, 100);
                    }
                });

                holdView2.content.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        mSelectedRow = position; // 获得选定列
                        mPopuJar.show(v);
                        return false;
                    }

                });

                break;
        }

        return convertView;
    }

    /**
     * Compares the timestamps without their seconds: "2024-01-02 12:34:56" gives
     * "2024-01-02 12:34", so only times in the same minute of the same day match. Strings shorter
     * than three characters throw.
     */
    private boolean compareTime(String prevTime, String nowTime) {
        String prev = prevTime.substring(0, prevTime.length() - 3);
        String now = nowTime.substring(0, nowTime.length() - 3);
        return prev.equals(now);
    }

    /**
     * The two holders have the same fields but are separate classes, so a tag's class tells which
     * layout the view was built from.
     */
    class HoldView1 {
        TextView time;
        TextView name;
        TextView content;
        RoundedImageView head;
    }

    class HoldView2 {
        TextView time;
        TextView name;
        TextView content;
        RoundedImageView head;
    }

    /**
     * The new user appears only when rows are next bound, because nothing here calls
     * notifyDataSetChanged.
     */
    public void setU_myself(User u_myself) {
        this.u_myself = u_myself;
    }
}
