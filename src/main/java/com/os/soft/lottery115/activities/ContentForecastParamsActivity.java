/*
 * Lets the user choose which of four forecast parameter sets (custom type 0, default 1, average 2,
 * max award 3) is current, and lets the user edit the custom set. When the parameter list has
 * loaded, onLoadDataCompleted stores it, binds and sizes the views and attaches listeners. It then
 * checks the current set's radio button, and the change listener fills the five inputs and enables
 * them only for the custom type. Edits are range-checked when an input loses focus and written
 * into the custom entry of the shared list, which sets customChanged. onPause saves the checked
 * type as current and, when it has changed, the custom entry.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 算法参数配置主界面</br>
 * 注意事项：<br>
 * 在“自定义”中修改参数值，失去焦点后即更新<br>
 * 退出时，只保存 "配置类型" 与 "自定义参数"</br>
 * 
 */
public class ContentForecastParamsActivity extends OSContentBaseActivity<List<ForecastParams>> {

    /**
     * 指示自定义配置项有变化
     */
    public boolean customChanged;
    
    /**
     * These view references are filled by findViews only after the data has loaded, so they stay
     * null until then.
     */
    private LinearLayout baseContainer;
    private LinearLayout helpContainer;
    private LinearLayout configContainer;
    private Button btnHelp;
    private RadioGroup radioGroup;
    private RadioButton radioDefault;
    private RadioButton radioAverage;
    private RadioButton radioMaxAward;
    private RadioButton radioCustom;
    private EditText etAssociation;
    private EditText etGeneration;
    private EditText etMutateRate;
    private EditText etCrossRate;
    private EditText etFixRate;

    private Button btnHelpAssociation;// 关联期数 帮助按钮
    private Button btnHelpGeneration;// 迭代次数 帮助按钮
    private Button btnHelpMutateRate;// 变异率 帮助按钮
    private Button btnHelpCrossRate;// 交叉率 帮助按钮
    private Button btnHelpFixRate;// 最新号采纳率 帮助按钮

    /**
     * Holds the loaded parameter sets that every handler shares. The custom (type 0) entry is
     * edited in place and later stored by onPause.
     */
    private List<ForecastParams> forecastParams;

    @Override
    protected int[] assignFeatures() {
        // Copies the parent's feature ids, in order, into an array one slot longer and puts 31 in
        // the new last slot. onCreate looks up that same id as a NaviMenuFeature.
        int[] features = super.assignFeatures();
        features = Arrays.copyOf(features, features.length + 1);
        features[features.length - 1] = 31;
        return features;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NaviMenuFeature feature = (NaviMenuFeature) getFeature(31);
        // getFeature may return null, so the flag is set only when the feature exists.
        if (feature != null) {
            feature.setFinishCurrentActivityAfterNavi(true);
        }
    }

    @Override
    protected boolean isTitleBackButtonShown() {
        return true;
    }

    @Override
    protected boolean isLoaderEnabled() {
        return true;
    }

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_forecastparams);
    }

    @Override
    protected List<ForecastParams> doLoadData() {
        // populateData logs an error when no returned entry is marked current, and
        // findParamsByType returns null for a type that has no entry.
        return ForecastParams.getForecastParams();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // radioGroup is only assigned by findViews after loading finishes, so a pause before then
        // saves nothing.
        if(radioGroup != null){
            // When no radio button is checked the id is -1, which getType maps to 0, so the custom
            // set becomes current in that case.
            final int type = getType(radioGroup.getCheckedRadioButtonId());
            final ForecastParams currentForecastParam = findParamsByType(type);
            if (currentForecastParam != null) {
                // 修改当前
                ForecastParams.updateCurrent(currentForecastParam.getId());
            }
            // 清除输入框焦点，使正在编辑的值经焦点事件保存
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
            // 修改自定义的配置
            if (customChanged) {
                // This must run after the clearFocus above, because the focus listener may only
                // now have written the edited value into this same object and set customChanged.
                // Resetting the flag keeps the next pause from storing it again.
                ForecastParams customParams = findParamsByType(0);
                ForecastParams.insertOrUpdate(customParams);
                customChanged = false;
            }
        }
    }

    @Override
    protected void onLoadDataCompleted(List<ForecastParams> result) {
        // The order matters here. Views must be found before they are formatted or given
        // listeners, and the listeners must exist before populateData checks a radio button, since
        // that check is what fills the inputs.
        forecastParams = result;
        findViews();
        formatViews();
        setEventListeners();
        // 显示配置参数值
        populateData(result);
    }

    /**
     * 获取所有组件
     */
    private void findViews() {
        baseContainer = (LinearLayout) findViewById(R.id.forecastParams_baseContainer);
        helpContainer = (LinearLayout) findViewById(R.id.forecastParams_helpContainer);
        configContainer = (LinearLayout) findViewById(R.id.forecastParams_configContainer);
        btnHelp = (Button) findViewById(R.id.forecastParams_helpButton);
        radioGroup = (RadioGroup) findViewById(R.id.forecastParams_radioGroup);

        radioDefault = (RadioButton) findViewById(R.id.forecastParams_radioDefault);
        radioMaxAward = (RadioButton) findViewById(R.id.forecastParams_radioMaxAward);
        radioAverage = (RadioButton) findViewById(R.id.forecastParams_radioAverage);
        radioCustom = (RadioButton) findViewById(R.id.forecastParams_radioCustom);

        etAssociation = (EditText) findViewById(R.id.forecastParams_etAssociation);
        etGeneration = (EditText) findViewById(R.id.forecastParams_etGeneration);
        etMutateRate = (EditText) findViewById(R.id.forecastParams_etMutateRate);
        etCrossRate = (EditText) findViewById(R.id.forecastParams_etCrossRate);
        etFixRate = (EditText) findViewById(R.id.forecastParams_etFixRate);

        btnHelpAssociation = (Button) findViewById(R.id.forecastParams_helpAssociation);
        btnHelpGeneration = (Button) findViewById(R.id.forecastParams_helpGeneration);
        btnHelpMutateRate = (Button) findViewById(R.id.forecastParams_helpMutateRate);
        btnHelpCrossRate = (Button) findViewById(R.id.forecastParams_helpCrossRate);
        btnHelpFixRate = (Button) findViewById(R.id.forecastParams_helpFixRate);
    }

    /**
     * 对所有组件进行格式化排版
     */
    private void formatViews() {
        int currentPadding = DynamicSize.getBigGap();
        baseContainer.setPadding(currentPadding, currentPadding, currentPadding, currentPadding);
        helpContainer.setPadding(currentPadding, currentPadding, currentPadding, currentPadding);
        configContainer.setPadding(currentPadding, currentPadding, currentPadding, currentPadding);

        // This assumes the container's parent supplies MarginLayoutParams. The margin is changed
        // on the existing params object.
        ViewGroup.MarginLayoutParams helpLayoutParams = (ViewGroup.MarginLayoutParams) helpContainer.getLayoutParams();
        helpLayoutParams.bottomMargin = currentPadding;
        formatContent((ViewGroup) baseContainer);
    }

    /**
     * 格式化内部元素
     * 
     * @param vgp
     */
    private void formatContent(ViewGroup vgp) {
        // Walks the children of vgp and recurses into nested groups, and ignores a null group.
        // Branch order matters: RadioButton is a Button subclass, and RadioGroup and TableRow are
        // ViewGroups, so each is tested before its broader type.
        if ((vgp == null) != true) {
            int bigGap = DynamicSize.getBigGap();
            int smallGap = DynamicSize.getSmallGap();
            int totleCounts = vgp.getChildCount();
            for (int index = 0; index < totleCounts; index++) {
                View currentChild = vgp.getChildAt(index);
                if (currentChild instanceof RadioButton) {
                    RadioButton currentRadioButton = (RadioButton) currentChild;
                    LayoutUtils.formatCompoundRadoiButton(this, currentRadioButton);
                    // 设置子元素的边距
                    ViewGroup.MarginLayoutParams currentLayoutParams = (ViewGroup.MarginLayoutParams) currentRadioButton.getLayoutParams();
                    // Each radio button gets bigGap below it, which spaces out the list of types.
                    currentLayoutParams.bottomMargin = bigGap;
                } else if (currentChild instanceof Button) {
                    // The page's top help button is recognised by id and styled through the
                    // btnHelp field, so findViews must run before this. Every other button goes
                    // through formatHelpButton.
                    if (currentChild.getId() == R.id.forecastParams_helpButton) {
                        // 页面顶部的帮助按钮
                        btnHelp.setPadding(bigGap, smallGap * 2, bigGap, smallGap * 2);
                        ViewGroup.MarginLayoutParams currentButtonMargin = (ViewGroup.MarginLayoutParams) btnHelp.getLayoutParams();
                        currentButtonMargin.topMargin = bigGap;
                        btnHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
                    } else {
                        Button currentButton = (Button) currentChild;
                        LayoutUtils.formatHelpButton(currentButton);
                        // 设置子元素的边距
                        ViewGroup.MarginLayoutParams currentButtonMargin = (ViewGroup.MarginLayoutParams) currentButton.getLayoutParams();
                        currentButtonMargin.rightMargin = smallGap;
                    }
                } else if (currentChild instanceof EditText) { // EditText是TextView的子类，须先于TextView判断
                    TextView currentEditText = (TextView) currentChild;
                    ViewGroup.MarginLayoutParams currentEditTextMargin = (ViewGroup.MarginLayoutParams) currentEditText.getLayoutParams();
                    currentEditTextMargin.leftMargin = smallGap;
                    currentEditTextMargin.bottomMargin = smallGap;
                    // The size is applied as raw pixels, so DynamicSize's value is used as given.
                    currentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
                } else if (currentChild instanceof TextView) {
                    // 设置文字大小
                    ((TextView) currentChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
                } else if (currentChild instanceof RadioGroup) {
                    // 处理RadioGroup嵌套时的子元素边距
                    ViewGroup.MarginLayoutParams currentRadioMargin = (ViewGroup.MarginLayoutParams) currentChild.getLayoutParams();
                    // A nested radio group is indented by three big gaps (a bigGap of 10 px gives
                    // a 30 px left margin), and its children are then formatted recursively.
                    currentRadioMargin.leftMargin = bigGap * 3;
                    currentRadioMargin.bottomMargin = bigGap;
                    formatContent((ViewGroup) currentChild);
                } else if (currentChild instanceof TableRow) {
                    // 设置TableRow的边距
                    ViewGroup.MarginLayoutParams currentTableMargin = (ViewGroup.MarginLayoutParams) currentChild.getLayoutParams();
                    currentTableMargin.topMargin = smallGap;
                    formatContent((TableRow) currentChild);
                } else if (currentChild instanceof ViewGroup) {
                    formatContent((ViewGroup) currentChild); // 递归调用
                }
            } // end for循环
        } // end 空指针保护-
    }

    /**
     * 添加事件处理方法
     */
    private void setEventListeners() {
        radioGroup.setOnCheckedChangeListener(new OnRadioClickListener());

        // 注意事项：在“自定义”中修改参数值，是实时保存
        final OnEditFocusChangeListner focusListner = new OnEditFocusChangeListner();
        // One shared focus listener handles saving for all five inputs.
        etAssociation.setOnFocusChangeListener(focusListner);
        etGeneration.setOnFocusChangeListener(focusListner);
        etMutateRate.setOnFocusChangeListener(focusListner);
        etCrossRate.setOnFocusChangeListener(focusListner);
        etFixRate.setOnFocusChangeListener(focusListner);

        // Each TextWatcherWrapper is bound to its own input, so it reads that input's id and text
        // and keeps its own toast timer.
        etAssociation.addTextChangedListener(new TextWatcherWrapper(etAssociation));
        etGeneration.addTextChangedListener(new TextWatcherWrapper(etGeneration));
        etMutateRate.addTextChangedListener(new TextWatcherWrapper(etMutateRate));
        etCrossRate.addTextChangedListener(new TextWatcherWrapper(etCrossRate));
        etFixRate.addTextChangedListener(new TextWatcherWrapper(etFixRate));

        // Each help button gets its own listener instance, so the 500 ms double-click guard is
        // tracked separately per button.
        btnHelp.setOnClickListener(new OnHelpClickListener(getString(R.string.page_forecastparams_btnhelp),
                getString(R.string.page_forecastparams_help)));

        btnHelpAssociation.setOnClickListener(new OnHelpClickListener(
                getString(R.string.page_forecastparams_association),
                getString(R.string.page_forecastparams_help_association)));

        btnHelpGeneration.setOnClickListener(new OnHelpClickListener(getString(R.string.page_forecastparams_generation),
                getString(R.string.page_forecastparams_help_generation)));
        btnHelpMutateRate.setOnClickListener(new OnHelpClickListener(
                getString(R.string.page_forecastparams_mutaterate),
                getString(R.string.page_forecastparams_help_mutaterate)));
        btnHelpCrossRate.setOnClickListener(new OnHelpClickListener(getString(R.string.page_forecastparams_crossrate),
                getString(R.string.page_forecastparams_help_crossrate)));
        btnHelpFixRate.setOnClickListener(new OnHelpClickListener(getString(R.string.page_forecastparams_fixrate),
                getString(R.string.page_forecastparams_help_fixrate)));
    }

    /**
     * 根据参数配置类型，查找参数配置
     * 
     * @param type
     * @return
     */
    private ForecastParams findParamsByType(int type) {
        // Scans the loaded list and returns the first entry whose type matches, or null when none
        // does. forecastParams must already be set, so this only works after onLoadDataCompleted.
        ForecastParams currentForecastParams = null;
        for (ForecastParams params : forecastParams) {
            if (type == params.getType()) {
                currentForecastParams = params;
                break;
            }
        }
        return currentForecastParams;
    }

    /**
     * 获取配置类型
     * 
     * @param selectedRdioButtonId 当前被选中的RadioButtonID
     * @return 类型（0：自定义，1：默认，2：平均，3：最大奖）
     */
    private int getType(int selectedRdioButtonId) {
        // Any id that is not listed below yields 0, including the custom radio button and -1 for
        // no selection.
        int type = 0;
        if (selectedRdioButtonId == R.id.forecastParams_radioDefault) {
            type = 1;
        } else if (selectedRdioButtonId == R.id.forecastParams_radioAverage) {
            type = 2;
        } else if (selectedRdioButtonId == R.id.forecastParams_radioMaxAward) {
            type = 3;
        }
        return type;
    }

    /**
     * 显示数据
     * 
     * @param data
     */
    private void populateData(List<ForecastParams> data) {
        ForecastParams current = null;
        // 查找当前使用的参数
        for (ForecastParams params : data) {
            // The first entry flagged as current wins, and any later flagged entries are ignored.
            if (params.isCurrent() == true) {
                current = params;
                break;
            }
        }
        // When no set is current, nothing is checked, so the inputs keep their layout state and no
        // values are filled in.
        if (current == null) {
            // XXX 维护错误
            Log.e(getClass().getName() + "::populateData", "没有任何当前使用的预测参数。");
        } else {
            // 先选择当前类型，然后相应类型的选择后的逻辑处理，即显示对应的参数
            switch (current.getType()) {
                case 0:
                    // Checking a button fires OnRadioClickListener, which sets the inputs' enabled
                    // state and values for this type.
                    radioCustom.setChecked(true);
                    break;
                case 1:
                    radioDefault.setChecked(true);
                    break;
                case 2:
                    radioAverage.setChecked(true);
                    break;
                case 3:
                    radioMaxAward.setChecked(true);
                    break;
                default:
                    // XXX 维护错误
                    Log.e(getClass().getName() + "::populateData", "非法的参数配置类型，type" + current.getType());
                    break;
            }
        }
    }

    /**
     * EditText焦点事件
     */
    private class OnEditFocusChangeListner implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only enabled inputs are saved, and only the custom type enables them, so values
            // shown for other types are never written back.
            if ((hasFocus == false) && (v instanceof EditText) && (v.isEnabled())) {
                saveEditTextValue((EditText) v);
            }
        }

        /**
         * EditText保存
         * 
         * @param txtInput
         */
        private void saveEditTextValue(final EditText txtInput) {
            // Empty input shows a validation toast and puts focus back on the field, and nothing
            // is stored.
            if (AlgorithmicUtils.hasEmpty(txtInput, txtInput.getText())) {
                // XXX 这里考虑是否设置焦点还原
                AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation));
                setFocus(txtInput);
            } else {
                // 可用的EditTetx
                ForecastParams customParams = findParamsByType(0);
                // XXX 是否数字的验证可以不要了(还原 + 去除对应元素的逻辑处理)
                final String txtInputValue = txtInput.getText().toString();
                float factorValue = 0F;
                try {
                    // A non-numeric value only shows a toast and returns. The field is not
                    // refocused.
                    factorValue = Float.parseFloat(txtInputValue);
                } catch (NumberFormatException e) {
                    AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_notnumeric));
                    return;
                }

                // 根据Input的id进行不同的处理
                switch (txtInput.getId()) {
                    case R.id.forecastParams_etAssociation:
                        // Association is stored as an int, so the new value is truncated before
                        // the comparison. With 15 stored, typing 15.7 gives 15 and changes
                        // nothing.
                        if (customParams.getAssociation() != (int) factorValue) {
                            // 验证配置参数范围
                            if ((factorValue < 10.0F) || (factorValue > 200.0F)) {
                                AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_association));
                                // XXX 这里考虑是否设置焦点还原
                                setFocus(txtInput);
                            } else {
                                customChanged = true;
                                customParams.setAssociation((int) factorValue);
                            }
                        }
                        break;
                    case R.id.forecastParams_etGeneration:
                        // Generation is compared as a float with a 1e-6 tolerance, then truncated
                        // to an int when stored. For example, 50.5 differs from a stored 50 and is
                        // saved as 50.
                        if (!(Math.abs(customParams.getGeneration() - factorValue) <= 1e-06F)) {
                            if ((factorValue < 10.0F) || (factorValue > 200.0F)) {
                                AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_generation));
                                // XXX 这里考虑是否设置焦点还原
                                setFocus(txtInput);
                            } else {
                                customChanged = true;
                                customParams.setGeneration((int) factorValue);
                            }
                        }
                        break;
                    case R.id.forecastParams_etMutateRate:
                        if (!(Math.abs(customParams.getMutaterate() - factorValue) <= 1e-06F)) {
                            // The mutation rate accepts 0.001 to 0.1 inclusive, and the float is
                            // stored unchanged.
                            if ((factorValue < 0.001) || (factorValue > 0.1)) {
                                AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_mutaterate));
                                // XXX 这里考虑是否设置焦点还原
                                setFocus(txtInput);
                            } else {
                                customChanged = true;
                                customParams.setMutaterate(factorValue);
                            }
                        }
                        break;
                    case R.id.forecastParams_etCrossRate:
                        if (!(Math.abs(customParams.getCrossrate() - factorValue) <= 1e-06F)) {
                            // The crossover rate accepts values from 0.01 to 1.0.
                            if ((factorValue < 0.01) || (factorValue > 1.0F)) {
                                AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_crossrate));
                                // XXX 这里考虑是否设置焦点还原
                                setFocus(txtInput);
                            } else {
                                customChanged = true;
                                customParams.setCrossrate(factorValue);
                            }
                        }
                        break;
                    case R.id.forecastParams_etFixRate:
                        if (!(Math.abs(customParams.getFixrate() - factorValue) <= 1e-06F)) {
                            // The fix rate uses the same 0.001 to 0.1 range as the mutation rate.
                            if ((factorValue < 0.001) || (factorValue > 0.1)) {
                                AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_fixrate));
                                // XXX 这里考虑是否设置焦点还原
                                setFocus(txtInput);
                            } else {
                                customChanged = true;
                                customParams.setFixrate(factorValue);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 设置文本焦点
         * 
         * @param txtInput
         */
        private void setFocus(final EditText txtInput) {
            if (txtInput == null) {
                return;
            }
            // The focus request is posted to the view's queue, so it runs after the current
            // focus-change callback returns rather than inside it.
            txtInput.post(new Runnable() {
                @Override
                public void run() {
                    txtInput.requestFocus();
                }
            });
        }
    }

    /**
     * 帮助按钮的点击处理方法
     */
    private final class OnHelpClickListener implements View.OnClickListener {
        /**
         * Holds the time of the last accepted click in milliseconds. It starts at 0, so the first
         * click always opens the dialog.
         */
        private long lastClick;
        private String title;
        private String message;

        /**
         * 构造参数
         * 
         * @param title
         * @param message
         */
        private OnHelpClickListener(String title, String message) {
            lastClick = 0;
            this.title = title;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // Clicks within 500 ms of the last accepted one are dropped, so a second tap 300 ms
            // later opens no second dialog. Dropped clicks do not restart the timer.
            if ((System.currentTimeMillis() - lastClick) < 500L) {
                return;
            }
            lastClick = System.currentTimeMillis();

            Bundle args = new Bundle();
            args.putString("notify_title", title);
            args.putString("notify_message", message);
            OSDialogFactory.getInstance().createDialog(ContentForecastParamsActivity.this, OSDialogFactory.DialogId.Notify_Dialog,
                    args);
        }

    }

    /**
     * RaidoButton的选中改变事件
     */
    private class OnRadioClickListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // EditText有焦点，在设置是否可编辑时隐藏软键盘
            View view = getWindow().getCurrentFocus();
            if (view != null) {
                view.clearFocus(); // 清除输入框焦点
                if (ContentForecastParamsActivity.this != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive() && view != null) {
                        view.clearFocus(); // 清除输入框焦点
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏IME
                        // 隐藏输入法软键盘
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            final int type = getType(checkedId);
            // 只有“自定义”类型可编辑
            final boolean enabled = (type == 0);
            etAssociation.setEnabled(enabled);
            etCrossRate.setEnabled(enabled);
            etGeneration.setEnabled(enabled);
            etMutateRate.setEnabled(enabled);
            // 最新点采纳率的配置类型为“自定义”才可用，其余类型都会不可编辑
            etFixRate.setEnabled(type == 0);

            // 设置输入框值
            ForecastParams paramsToSwitch = findParamsByType(type);
            // When no set is found, only a warning is logged, and the inputs keep their previous
            // values under the new enabled state.
            if (paramsToSwitch == null) {
                // XXX 维护错误
                Log.w(getClass().getName() + "::onCheckedChanged", "type对应的参数配置未找到，type ： " + type);
            } else {
                // Each setText fires that input's TextWatcherWrapper, so a stored value that is
                // out of range can raise a toast here as well.
                etAssociation.setText(String.valueOf(paramsToSwitch.getAssociation()));
                etGeneration.setText(String.valueOf(paramsToSwitch.getGeneration()));
                etCrossRate.setText(String.valueOf(paramsToSwitch.getCrossrate()));
                etMutateRate.setText(String.valueOf(paramsToSwitch.getMutaterate()));
                etFixRate.setText(String.valueOf(paramsToSwitch.getFixrate()));
            }
        }
    }

    /**
     * 输入框改变
     */
    private class TextWatcherWrapper implements TextWatcher {
        /**
         * 最后一次提示的时间
         */
        private long lastClick;

        /**
         * This is the input the watcher belongs to. Its id selects the checks, and its whole text
         * is parsed again on each change instead of only the changed range.
         */
        private EditText editText;

        /**
         * 构造函数
         * 
         * @param editText
         */
        public TextWatcherWrapper(EditText editText) {
            lastClick = 0;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // XXX 如果验证失败的特殊处理
            final String txtInput = editText.getText().toString();
            float factorValue = 0F;
            // Empty text, a lone dot or other unparsable text is logged and skipped, so partial
            // entries raise no toast.
            try {
                factorValue = Float.parseFloat(txtInput);
            } catch (NumberFormatException e) {
                Log.w("ContentForecastParams TextWatcherWrapper::数字转换失败", e);
                return;
            }

            // 根据Input的id进行不同的处理
            switch (editText.getId()) {
                case R.id.forecastParams_etAssociation:
                    // Only the upper bound of 200 is checked while typing, so typing 50 does not
                    // warn about the intermediate 5. The lower bound is left to the save on focus
                    // loss.
                    setToastByFactor(factorValue, 200.0F,
                            R.string.msg_forecastparams_validation_association);
                    break;
                case R.id.forecastParams_etGeneration:
                    setToastByFactor(factorValue, 200.0F,
                            R.string.msg_forecastparams_validation_generation);
                    break;
                case R.id.forecastParams_etMutateRate:
                    // Rate inputs always check the maximum, but check the minimum only once the
                    // text is longer than four characters.
                    setToastByMoreFactor(txtInput, factorValue, 0.1F,
                            0.001F,
                            R.string.msg_forecastparams_validation_mutaterate);
                    break;
                case R.id.forecastParams_etCrossRate:
                    setToastByMoreFactor(txtInput, factorValue, 1.0F,
                            0.01F, R.string.msg_forecastparams_validation_crossrate);
                    break;
                case R.id.forecastParams_etFixRate:
                    setToastByMoreFactor(txtInput, factorValue, 0.1F,
                            0.001F, R.string.msg_forecastparams_validation_fixrate);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // 处理小数点问题  -- - 选择当前类型
            int type = getType(radioGroup.getCheckedRadioButtonId());
            // Trimming applies only while the custom type is checked, so values written when
            // switching to other types are left as they are.
            if (type == 0) { // 只是针对可编辑的自定义有小数点问题
                // 小数点替换工作
                final String input = edit.toString();
                switch (editText.getId()) {
                    case R.id.forecastParams_etAssociation:
                    case R.id.forecastParams_etGeneration:
                        // Text longer than three characters with no dot is cut to three, so 2000
                        // becomes 200. Text that contains a dot is not cut here.
                        if ((input.length() > 3) && (input.contains(".") != true)) {
                            // 关联期数与迭代次数 不会用到小数点，这就是默认情况的最大支持三位数
                            edit.delete(3, input.length());
                            // This timer is the same lastClick used by onTextChanged, so a field
                            // shows at most one hint per 2000 ms.
                            if ((System.currentTimeMillis() - lastClick) >= 2000) {
                                lastClick = System.currentTimeMillis();
                                AndroidUtils.Toast((getString(editText.getId() == R.id.forecastParams_etGeneration
                                        ? R.string.msg_forecastparams_validation_generation
                                        : R.string.msg_forecastparams_validation_association)));
                            }
                        }
                        break;
                    case R.id.forecastParams_etMutateRate:
                    case R.id.forecastParams_etCrossRate:
                    case R.id.forecastParams_etFixRate:
                        if ((input.length() > 6) && (input.contains("."))) {
                            // 默认有一位整数的带小数点EditText
                            int posDot = input.indexOf(".");
                            // When the dot is not the first character, the decimals are cut to
                            // four places. For example, 0.12345 (length 7, dot at index 1, five
                            // decimals) becomes 0.1234 by deleting from index 6.
                            if ((posDot > 0) && ((input.length() - posDot - 1) > 4)) { // 可带小数点后4位
                                edit.delete(posDot + 5, input.length());
                                if ((System.currentTimeMillis() - lastClick) >= 2000) {
                                    lastClick = System.currentTimeMillis();
                                    AndroidUtils.Toast(getString(R.string.msg_forecastparams_validation_dot));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        /**
         * 设置提示文本
         * 
         * @param txtInput 输入的文本
         * @param factorValue 输入文本转换后的数值
         * @param maxValue 最大值
         * @param minValue 最小值
         * @param resId 要显示的文本资源ID
         */
        private void setToastByMoreFactor(String txtInput, float factorValue, float maxValue, float minValue, int resId) {
            // This first warns if the value is above maxValue. The minimum check runs only for
            // text longer than four characters, so a partial 0.0 stays silent, while 0.0005 warns
            // because 0.001 is larger.
            setToastByFactor(factorValue, maxValue, resId);
            if (txtInput.length() > 4) { // 该输入框有小数点，先行验证小数点时的最小值
                setToastByFactor(minValue, factorValue, resId);
            }
        }

        /**
         * 值1大于值2时显示提示文本
         * 
         * @param factorValue1 值1
         * @param factorValue2 值2
         * @param resId
         */
        private void setToastByFactor(float factorValue1, float factorValue2, int resId) {
            // Shows the toast when the first value is greater than the second and at least 2000 ms
            // have passed since this watcher's last toast. Callers swap the arguments to test a
            // minimum.
            if ((factorValue1 > factorValue2) && (System.currentTimeMillis() - lastClick) >= 2000) {
                lastClick = System.currentTimeMillis();
                AndroidUtils.Toast(getString(resId));
            }
        }

    }

}
