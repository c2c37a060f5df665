/*
 * Backs a list screen of bought lottery plans, binding each BoughtPlan to a recycled row that
 * shows its creation time, gameplay and draw result. A long press on a row switches the adapter
 * into multi-choice mode, after which getView shows a check box per row and clicks add or remove
 * plans in selectPlans. The select-all, cancel and delete methods change that same selection and
 * call notifyDataSetChanged so visible rows redraw. Several of them report through
 * OnItemCheckedChangeListener whether anything is still selected. A plain tap opens
 * ContentLotteryDetailActivity for the plan, at most once per 800 ms per bound listener.
 */
package com.os.soft.lottery115.adapters;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.activities.ContentLotteryDetailActivity;
import com.os.soft.lottery115.beans.BoughtPlan;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCommonLotteryListAdapter extends BaseAdapter
{
    /**
     * Rows read this list by position, so any outside change to it needs notifyDataSetChanged
     * before the list redraws.
     */
    public List<BoughtPlan> plans;
    /**
     * When true, populateViewData shows the row check boxes; a long press sets it and cancel
     * clears it.
     */
    private boolean isMulChoice = false;
    private OnItemCheckedChangeListener listener;
    /**
     * Plans ticked in multi-choice mode, matched with contains/remove, so membership follows
     * BoughtPlan equality.
     */
    private List<BoughtPlan> selectPlans = new ArrayList<BoughtPlan>();// 已选项
    /**
     * Used to inflate rows, read strings, colors and dimensions, and start the detail screen.
     */
    private AbstractBaseActivity activity;

    public MyCommonLotteryListAdapter(AbstractBaseActivity activity,
            List<BoughtPlan> _plans)
    {
        this.activity = activity;
        // A null list becomes an empty one; a non-null list is kept as given, so clear and
        // deleteSelected also change the caller's list.
        plans = _plans == null ? new ArrayList<BoughtPlan>() : _plans;

    }

    public void setSelectedAll()
    {
        // Removing first keeps each plan in the list once: with selection [A] and plans [A, B],
        // this leaves [] and the next line gives [A, B].
        selectPlans.removeAll(plans);
        selectPlans.addAll(plans);
        this.notifyDataSetChanged();
    }

    public void setUnSelectedAll()
    {
        // Only plans in the current list are dropped; the multi-choice flag stays set and the
        // listener is not told.
        selectPlans.removeAll(this.plans);
        this.notifyDataSetChanged();
    }

    public void cancel()
    {
        selectPlans.clear();
        isMulChoice = false;
        if (listener != null)
        {
            // The selection was just cleared, so the listener always receives false here.
            listener.onItemCheckedChanged(!selectPlans.isEmpty());
        }
        this.notifyDataSetChanged();
    }

    public List<BoughtPlan> getSelectedPlans()
    {
        // Returns the live selection list, so changes made by the caller change what rows show as
        // checked.
        return this.selectPlans;
    }

    public void setIsMulChoice(boolean isMulChoice)
    {
        this.isMulChoice = isMulChoice;
    }

    public boolean getIsMulChoice()
    {
        return this.isMulChoice;
    }

    public void clear()
    {
        plans.clear();
        selectPlans.clear();
        this.notifyDataSetChanged();
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener _listener)
    {
        listener = _listener;
    }

    public void deleteSelected()
    {
        // Deletion runs before clearing the selection, since the selection names what to remove
        // from plans.
        this.plans.removeAll(this.selectPlans);
        this.selectPlans.clear();

        if (listener != null)
        {
            listener.onItemCheckedChanged(!this.selectPlans.isEmpty());
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.plans.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null when the list is empty; otherwise position must be a valid index.
        return this.plans.isEmpty() ? null : this.plans.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Yields -1 for an empty list, else the plan's own id, so ids stay tied to plans as rows
        // shift.
        return this.plans.isEmpty() ? -1 : this.plans.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ItemViewWrapper itemViewWrapper = null;

        // A new row is inflated and sized once, and its wrapper is stored in the tag so recycled
        // rows skip the lookups.
        if (convertView == null)
        {
            convertView = this.activity.inflateView(R.layout.lt_page_mycommonlottery_item);

            itemViewWrapper = new ItemViewWrapper(convertView);
            itemViewWrapper.initializeView();

            convertView.setTag(itemViewWrapper);
        } else
        {
            itemViewWrapper = (ItemViewWrapper) convertView.getTag();
        }

        // Reset comes first so a recycled row never shows the text or check state of the plan it
        // showed before.
        itemViewWrapper.initialData();
        itemViewWrapper.populateViewData(position);

        return convertView;
    }

    public void refreshData(List<BoughtPlan> boughtPlans)
    {
        // A null argument is ignored; the current selection is kept across the swap.
        if (boughtPlans != null)
        {
            this.plans = boughtPlans;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's child views so binding does not repeat findViewById on each getView.
     */
    private class ItemViewWrapper
    {
        private RelativeLayout container;
        private CheckBox checkBox;
        private TextView txtCreatedDate;
        private TextView txtGameplay;
        private TextView txtAwardInfo;
        private ImageView indicator;

        private ItemViewWrapper(View itemView)
        {
            findViews(itemView);
        }

        /**
         * Clears text and hides an unchecked check box; populateViewData then fills in only what
         * applies.
         */
        public void initialData()
        {
            txtCreatedDate.setText("");
            txtGameplay.setText("");
            txtAwardInfo.setText("");

            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }

        private void findViews(View itemView)
        {
            container = (RelativeLayout) itemView.findViewById(R.id.mycommonlottery_item_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.mycommonlottery_item_checkBox);
            txtCreatedDate = (TextView) itemView.findViewById(R.id.mycommonlottery_item_createdDate);
            txtGameplay = (TextView) itemView.findViewById(R.id.mycommonlottery_item_gameplay);
            txtAwardInfo = (TextView) itemView.findViewById(R.id.mycommonlottery_item_awardInfo);
            indicator = (ImageView) itemView.findViewById(R.id.mycommonlottery_item_detail);
        }

        /**
         * Margins, padding and font sizes come from DynamicSize as pixel values, which is why text
         * sizes use COMPLEX_UNIT_PX.
         */
        private void initializeView()
        {
            int gap1 = DynamicSize.getBigGap();
            int gap2 = DynamicSize.getMediumGap();

            container.setPadding(gap1, 0, gap1, 0);

            LayoutUtils.formatCompoundButton(activity, checkBox);

            ((ViewGroup.MarginLayoutParams) checkBox.getLayoutParams()).setMargins(gap2, 0, gap2, 0);

            ((ViewGroup.MarginLayoutParams) txtCreatedDate.getLayoutParams()).setMargins(gap2, gap2 * 2,
                    gap2, gap2 * 2);
            txtCreatedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DynamicSize.getContentFontSize());

            ((ViewGroup.MarginLayoutParams) txtGameplay.getLayoutParams()).setMargins(gap2, gap2 * 2, gap2,
                    gap2 * 2);
            txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

            ((ViewGroup.MarginLayoutParams) txtAwardInfo.getLayoutParams()).setMargins(gap2, gap2 * 2, gap2,
                    gap2 * 2);
            txtAwardInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

            ((ViewGroup.MarginLayoutParams) indicator.getLayoutParams()).setMargins(0, gap2 * 2, 0, gap2 * 2);
            LayoutUtils.formatDetailIndicator(indicator);
        }

        private void populateViewData(int position)
        {
            // A null plan at this position is logged and the row keeps the blank state set by
            // initialData.
            final BoughtPlan boughtPlan = plans.get(position);

            if (boughtPlan == null)
            {
                Log.w(this.getClass().getName() + "::populateContent", "无法取得当前行数据。 行号："
                        + position);
            } else
            {
                String createdDate = StringUtils.formatSpecificDateTime(
                        boughtPlan.getCreatedDate(), activity.getResources().getString(
                                R.string.format_date_time));
                txtCreatedDate.setText(createdDate);
                txtGameplay.setText(boughtPlan.getGameplay().toDisplayText());

                // Drawn plans show the prize or a no-win text; undrawn plans show whether they are
                // in the current sequence.
                if (boughtPlan.isHasDrawn())
                {
                    if (boughtPlan.isWinning())
                    {
                        // Prize is the gameplay's base award times multiple times award count:
                        // base 6, multiple 2, count 3 gives 36.
                        int awardByGameplay = LotteryUtils.getAwardByGameplay(boughtPlan
                                .getGameplay())
                                * boughtPlan.getMultiple()
                                * boughtPlan.getAwardCount();
                        txtAwardInfo.setText(activity.getString(
                                R.string.page_mycommonlottery_award_money,
                                String.valueOf(awardByGameplay)));
                        txtAwardInfo.setTextColor(activity.getResources().getColor(
                                R.color.text_highlight));

                    } else
                    {
                        txtAwardInfo.setTextColor(activity.getResources().getColor(
                                R.color.text_light));
                        txtAwardInfo.setText(R.string.page_mycommonlottery_isnot_winning);
                    }
                } else
                {
                    txtAwardInfo.setTextColor(activity.getResources().getColor(R.color.text_normal));
                    // Undrawn plans whose sequence equals the current game's get the in-progress
                    // text; others get the not-drawn text.
                    int currentSeq = CurrentGame.getCurrent().getSequence();

                    if (boughtPlan.getSequence() == currentSeq)// 如果是当前期,未开奖
                    {
                        txtAwardInfo.setText(R.string.page_mycommonlottery_in_perioding);
                    } else
                    {
                        txtAwardInfo.setText(R.string.lottery_hasnotdrawn);
                    }
                }
                // 是否多选
                if (isMulChoice)
                {
                    this.checkBox.setVisibility(View.VISIBLE);
                    // The check state is rebuilt from selectPlans each bind, since the recycled
                    // box may hold another plan's state.
                    if (selectPlans.contains(boughtPlan))
                    {
                        checkBox.setChecked(true);
                    } else
                    {
                        checkBox.setChecked(false);
                    }
                    // The listener is set again on each bind so it closes over this row's plan,
                    // not the one the view showed before.
                    this.checkBox.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            CheckBox cb = ((CheckBox) v);
                            // isChecked already holds the new state after the click, so a checked
                            // box adds the plan and an unchecked one removes it; the contains
                            // checks stop duplicates.
                            if (cb.isChecked())
                            {
                                if (!selectPlans.contains(boughtPlan))
                                {
                                    selectPlans.add(boughtPlan);
                                }
                            } else
                            {
                                if (selectPlans.contains(boughtPlan))
                                {
                                    selectPlans.remove(boughtPlan);
                                }
                            }
                        }
                    });

                } else
                {
                    checkBox.setVisibility(View.GONE);

                }

                // A fresh listener is created on each bind, so lastClick starts at 0 and the first
                // tap after a rebind always goes through.
                container.setOnClickListener(new View.OnClickListener()
                {
                    private long lastClick = 0;

                    @Override
                    public void onClick(View v)
                    {
                        // Taps within 800 ms of the last accepted one are ignored, so a quick
                        // double tap opens the detail screen only once.
                        if ((System.currentTimeMillis() - lastClick) >= 800)
                        {
                            lastClick = System.currentTimeMillis();

                            Bundle bundle = new Bundle();
                            // The plan goes by key "boughtPlan" with "type" set to 1 for the
                            // detail activity to read.
                            bundle.putSerializable("boughtPlan", boughtPlan);
                            bundle.putInt("type", 1);
                            ActivityUtils.changeActivity(activity,
                                    ContentLotteryDetailActivity.class, bundle);
                        }
                    }
                });

                container.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        boolean result = false;
                        // Only the first long press enters multi-choice; later ones return false
                        // and change nothing.
                        if (!isMulChoice)
                        {
                            isMulChoice = true;
                            if (!selectPlans.contains(boughtPlan))
                            {
                                selectPlans.add(boughtPlan);
                            }

                            // Redraws every row so all check boxes appear, with this row's plan
                            // already checked.
                            notifyDataSetChanged();

                            if (listener != null)
                            {
                                listener.onItemCheckedChanged(selectPlans.isEmpty() ? false : true);
                            }
                            // Returning true consumes the press, so the short-click handler does
                            // not also open the detail screen.
                            result = true;
                        }
                        return result;
                    }
                });

            }
        }

    }

    /**
     * Tells the host whether the selection holds any plan after the long press, cancel or delete.
     */
    public interface OnItemCheckedChangeListener
    {
        public void onItemCheckedChanged(boolean hasSelection);
    }

}
