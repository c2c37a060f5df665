/*
 * Shows a list of Plan objects as rows in an Android list. Each row shows the gameplay label, the
 * plan's numbers formatted for that gameplay, and a bet count. getView inflates a row once and
 * wraps its child views in ItemViewWrapper, which sizes and styles them, then stores the wrapper
 * as the view tag so recycled rows reuse it. populateViewData fills a row for a given position.
 * The plans list is shared with the delete handlers, which remove a plan, refresh the list and
 * tell an optional OnItemDeletedListener whether the list is now empty.
 */
package com.os.soft.lottery115.adapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.activities.ContentManualChoiceActivity;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.PlanNumber;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FollowupsSetupItemListAdapter extends BaseAdapter {

    /**
     * The adapter uses the caller's list directly: appendData, clearData and deletes change it in
     * place, while refreshData replaces the reference.
     */
    private List<Plan> plans;
    /**
     * Read only in initializeView, so it takes effect once, when each row view is first built.
     */
    private boolean isShowBtnDelete;
    /**
     * Not used for layout here; it is passed on to the opened screen under the
     * FOLLOWUPS_HIDDEN_BTN key.
     */
    private boolean btnIsHidden;
    /**
     * When true, rows get a selector background and open ContentManualChoiceActivity on tap;
     * otherwise they get a plain background and do nothing on tap.
     */
    private boolean isClick;
    /**
     * Optional; delete handling checks it for null before calling it.
     */
    private OnItemDeletedListener listener;
    private AbstractBaseActivity activity;

    public FollowupsSetupItemListAdapter(AbstractBaseActivity activity, List<Plan> plans,
            boolean isShowBtnDelete, boolean isClick, boolean btnIsHidden) {
        this.activity = activity;
        this.plans = plans;
        this.isShowBtnDelete = isShowBtnDelete;
        this.isClick = isClick;
        this.btnIsHidden = btnIsHidden;
    }

    /**
     * A null argument is ignored; otherwise the items are added to the shared list itself.
     */
    public void appendData(List<Plan> data) {
        if (data != null) {
            plans.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        plans.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new list reference; a null argument leaves the current list and display
     * unchanged.
     */
    public void refreshData(List<Plan> data) {
        if (data != null) {
            plans = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return plans != null && !plans.isEmpty() ? plans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or the position is at or past its end.
        return plans != null && position < plans.size() ? plans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewWrapper itemViewWrapper;

        // A new row is inflated, wrapped and styled; the container returned by initializeView
        // becomes the row view and carries the wrapper as its tag, which recycled rows read back
        // below.
        if (convertView == null) {
            convertView = activity.inflateView(R.layout.lt_page_project_followups_item);
            itemViewWrapper = new ItemViewWrapper(convertView);
            convertView = itemViewWrapper.initializeView(convertView);
            convertView.setTag(itemViewWrapper);
        } else {
            itemViewWrapper = (ItemViewWrapper) convertView.getTag();
        }

        // Binding is skipped when there is no data, leaving a recycled row showing whatever it
        // held before.
        if (plans != null && !plans.isEmpty()) {
            itemViewWrapper.populateViewData(position);
        }

        return convertView;
    }

    public void setOnItemDeletedListener(OnItemDeletedListener listener) {
        this.listener = listener;
    }

    private class ItemViewWrapper {

        private RelativeLayout container;
        private TextView txtGame;
        private TextView txtNums;
        private TextView txtCount;
        private Button btnDelete;

        public ItemViewWrapper(View itemView) {
            container = (RelativeLayout) itemView.findViewById(R.id.followups_item_container);
            txtGame = (TextView) itemView.findViewById(R.id.followups_item_gameplay);
            txtNums = (TextView) itemView.findViewById(R.id.followups_item_numbers);
            txtCount = (TextView) itemView.findViewById(R.id.followups_item_count);
            btnDelete = (Button) itemView.findViewById(R.id.followups_item_delete);
        }

        private View initializeView(View itemView) {
            // The delete icon is drawn as a square, 32 units wide after screen scaling.
            int drawableWidth = ScreenAdapter.getInstance().ComputeWidth(32);
            Drawable delete = activity.getResources().getDrawable(
                    R.drawable.lt_common_item_btn_delete_selector);
            delete.setBounds(0, 0, drawableWidth, drawableWidth);
            btnDelete.setCompoundDrawables(delete, null, null, null);

            int margin = DynamicSize.getBigGap();
            int padding = DynamicSize.getMediumGap();
            // paddingHalf is set equal to padding, so every gap that uses it is the full medium
            // gap.
            int paddingHalf = padding;
            btnDelete.setPadding(padding * 2, paddingHalf, padding * 2, paddingHalf);
            if (isShowBtnDelete) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }
            container.setPadding(margin, padding, margin, padding);
            ((ViewGroup.MarginLayoutParams) txtGame.getLayoutParams()).setMargins(0, padding,
                    paddingHalf, paddingHalf);
            ((ViewGroup.MarginLayoutParams) txtNums.getLayoutParams()).setMargins(0, padding,
                    paddingHalf, paddingHalf);
            ((ViewGroup.MarginLayoutParams) txtCount.getLayoutParams()).setMargins(0, padding,
                    paddingHalf, 0);

            txtGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
            txtNums.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
            txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());

            // Returns the container rather than the inflated root, and getView uses that container
            // as the row view.
            return container;
        }

        /**
         * Runs on every bind, so text, background and both click listeners are reset for the plan
         * now at this position.
         */
        private void populateViewData(int po) {
            final Plan plan = plans.get(po);
            final int index = po;

            txtGame.setText(plan.getGameplay().toDisplayText());

            List<PlanNumber> list = plan.getNumbers();
            StringBuilder sb = new StringBuilder("");
            StringBuilder sb1 = new StringBuilder("");
            StringBuilder sb2 = new StringBuilder("");
            StringBuilder sb3 = new StringBuilder("");
            // Dan numbers and tuo numbers are sorted separately. For example, dan {3} and tuo {7,
            // 1} produce "胆 ：3  拖：1 7 ".
            if (plan.isDantuo()) {
                ArrayList<Integer> alse = new ArrayList<Integer>();
                ArrayList<Integer> als = new ArrayList<Integer>();
                for (PlanNumber planNumber : list) {
                    if (planNumber.isDan()) {
                        alse.add(planNumber.getNumber());
                    } else {
                        als.add(planNumber.getNumber());
                    }
                }
                Collections.sort(alse);
                Collections.sort(als);
                for (Integer integer : alse) {
                    sb1.append(integer + " ");
                }
                for (Integer integer : als) {
                    sb2.append(integer + " ");
                }
                sb.append("胆 ：" + sb1.toString() + " 拖：" + sb2.toString());
            } else {
                ArrayList<Integer> alse = new ArrayList<Integer>();
                ArrayList<Integer> als = new ArrayList<Integer>();
                ArrayList<Integer> als1 = new ArrayList<Integer>();
                ArrayList<Integer> als2 = new ArrayList<Integer>();
                // ZHI2 and ZHI3 numbers are grouped by position 1 to 3, and numbers at any other
                // position are dropped. All other gameplays collect every number into one list.
                for (PlanNumber planNumber : list) {
                    switch (plan.getGameplay()) {
                        case ZHI2:
                        case ZHI3:
                            switch (planNumber.getPosition()) {
                                case 1:
                                    als.add(planNumber.getNumber());
                                    break;
                                case 2:
                                    als1.add(planNumber.getNumber());
                                    break;
                                case 3:
                                    als2.add(planNumber.getNumber());
                                    break;
                            }
                            break;
                        default:
                            alse.add(planNumber.getNumber());
                            break;
                    }
                }
                Collections.sort(als);
                Collections.sort(als1);
                Collections.sort(als2);
                Collections.sort(alse);
                for (Integer integer : als) {
                    sb1.append(integer + " ");
                }
                for (Integer integer : als1) {
                    sb2.append(integer + " ");
                }
                for (Integer integer : als2) {
                    sb3.append(integer + " ");
                }
                for (Integer integer : alse) {
                    sb.append(integer + " ");
                }
                // Positional gameplays list each position's numbers separated by " | "
                if (sb.toString().isEmpty()) {
                    // sb is empty only when nothing went into the single list: always for
                    // ZHI2/ZHI3, or when a plan has no numbers. For example, position 1 {5} and
                    // position 2 {9, 2} give "5  | 2 9 ". A third group is added only if
                    // non-empty, so ZHI2 shows two groups.
                    sb.append(sb1.toString() + " | " + sb2.toString());
                    if (!sb3.toString().isEmpty()) {
                        sb.append(" | " + sb3.toString());
                    }
                }
            }
            txtNums.setText(sb.toString());
            // Element 1 of the list returned by computePlanCount is shown as the bet count.
            txtCount.setText("共" + ProjectUtils.computePlanCount(plan).get(1) + "注");

            if (isClick) {
                container.setBackgroundResource(R.drawable.lt_common_list_item_selector);
                // The listener captures this bind's plan and index, so a recycled row always opens
                // the plan it currently shows.
                container.setOnClickListener(new View.OnClickListener() {

                    private long lastClick;

                    @Override
                    public void onClick(View v) {
                        // Taps within 800 ms of the previous accepted tap on this listener are
                        // ignored; lastClick starts at 0, so the first tap always passes.
                        if (System.currentTimeMillis() - lastClick < 800) {
                            return;
                        }
                        lastClick = System.currentTimeMillis();

                        Bundle bundle = new Bundle();
                        // The receiving screen gets the plan, its index in this list, a followup
                        // flag and the hidden-button flag.
                        bundle.putSerializable("plan", plan);
                        bundle.putInt("planIndex", index);
                        bundle.putBoolean("followup", true);
                        bundle.putBoolean("FOLLOWUPS_HIDDEN_BTN", btnIsHidden);

                        ActivityUtils.changeActivity(activity, ContentManualChoiceActivity.class,
                                bundle, new int[0]);
                    }
                });
            } else {
                container.setBackgroundColor(activity.getResources().getColor(
                        R.color.bg_content));
            }
            // A fresh delete listener is attached on each bind so it targets the current plan; its
            // debounce timer restarts each time.
            btnDelete.setOnClickListener(new OnDeleteClickListener(plan));
        }
    }

    /**
     * Deletes one specific plan from the shared list when its row's delete button is tapped.
     */
    private final class OnDeleteClickListener implements View.OnClickListener {

        private long lastClick = 0;
        private Plan plan;

        public OnDeleteClickListener(Plan plan) {
            this.plan = plan;
        }

        @Override
        public void onClick(View v) {
            // Taps within 500 ms of the previous accepted tap are ignored.
            if (System.currentTimeMillis() - lastClick < 500) {
                return;
            }
            lastClick = System.currentTimeMillis();
            // Removes the first element equal to this plan, as decided by Plan's equals.
            plans.remove(plan);
            // Passes the same list back in, which only triggers notifyDataSetChanged so the rows
            // redraw.
            refreshData(plans);

            if (listener != null) {
                // Reports whether the delete left the list empty.
                listener.onItemDeleted(plans.isEmpty());
            }
        }
    }

    /**
     * Notified after each delete that goes through, with true when no plans remain.
     */
    public interface OnItemDeletedListener {
        public void onItemDeleted(boolean isEmpty);
    }
}
