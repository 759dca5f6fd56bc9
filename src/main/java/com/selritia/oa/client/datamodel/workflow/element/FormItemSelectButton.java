/*
 * Builds a workflow form field whose choices, the key/value maps in the item's list, appear as
 * radio buttons (display type 40) or check boxes (display type 41), and writes the selection
 * straight into the application-wide dataCollect array at the slot named by the item number.
 * drawView inflates the layout, tags the root view with that number and hands it to rowColProduct.
 * rowColProduct builds the buttons and installs listeners that read the tag back on every change.
 * getValue returns null, so the result can only be read from dataCollect.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.DropDownAndSelectionListUtil;

import java.util.HashMap;
import java.util.List;

public class FormItemSelectButton extends FormItemBase {


    private Context context;
    private FormItem item;
    private View view;
    public List single;
    /**
     * One "true"/"false" slot per check box, indexed by the check box id; entries stay null until
     * their box is first clicked and count as unchecked.
     */
    public String[] multipleButton;
    public String[] multipleList;
    private DropDownAndSelectionListUtil dataSelectUtil;
    /**
     * Shared array taken from the App instance; both listeners write into it at the index parsed
     * from the view tag, so the item number must lie within its bounds.
     */
    private String[] dataCollect;

    int index;

    public FormItemSelectButton(Context context, FormItem item) {
        this.context = context;
        this.item = item;
        App app = (App) context.getApplicationContext();
        this.dataCollect = app.dataCollect;
    }

    @Override
    public View drawView() {

        view = LayoutInflater.from(context).inflate(R.layout.formitem_selectbutton, null);
        // The tag stores the item number as a string; the listeners parse it back to index
        // dataCollect, so it must be set before rowColProduct runs.
        view.setTag(item.getNumber() + "");

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear);

        View childView = null;

        // 单选按钮
        if (item.getDisplayType() == 40) {
            // Radio buttons; the radio branch does not use the per-row count and lays buttons out
            // by list size instead.
            childView = rowColProduct(view, context, 1, 2, item.getAddDate());
        }
        // 多选框
        if (item.getDisplayType() == 41) {
            // Check boxes are laid out three per row.
            childView = rowColProduct(view, context, 2, 3, item.getAddDate());
        }

        if (childView != null) {
            linearLayout.addView(childView);
        }

        return view;
    }

    @Override
    public String getValue() {
        return null;
    }

    // 根据item.getAddDate()的数据动态生成单选框或多选框，选中结果按item.getInputType()写入dataCollect。
    // flag：1 单选框、2：多选框
    public View rowColProduct(View view, Context context, int flag, int intArray, final List<HashMap> addDate) {

        // A null list only logs and yields no child, so the field shows an empty container.
        if (addDate == null || "".equals(addDate)) {
            Log.v("错误提示--FormItemSelectButton--98", "数据为空");
            return null;
        }

        // Rows needed for the check box grid, e.g. 7 entries at 3 per row gives ceil(2.33) = 3
        // rows.
        double row_number = Math.ceil((float) addDate.size()
                / (float) intArray);// 行数
        int count = 0;

        // 左内边距：15 * (屏幕密度 + 0.5) 像素
        final float DENSITY = context.getResources().getDisplayMetrics().density;
        // For example, density 2.0 gives 15 × 2.5 = 37.5, truncated to 37 pixels.
        int paddingDP = (int) (15 * (DENSITY + 0.5));

        FrameLayout frameLayout;

        if (flag == 1) {// 单选

            HorizontalScrollView hScrollView = new HorizontalScrollView(context);
            frameLayout = hScrollView;
            frameLayout.setVerticalScrollBarEnabled(true);
            frameLayout.setHorizontalScrollBarEnabled(true);

            RadioGroup radioGroup = new RadioGroup(context);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // checkedId works as the list index because each radio button's id is set to
                    // its position in the loop below.
                    System.out.println("---checkedId--" + checkedId + "--" + addDate.get(checkedId).toString());
                    System.out.println("item.getInputType()----------------------------------" + item.getInputType());
                    // Input type 2 stores the entry's "value"; any other input type stores its
                    // "key", which is also the label shown on the button.
                    if (item.getInputType() == 2) {
                        String value = addDate.get(checkedId).get("value").toString();
                        dataCollect[Integer.parseInt((String) view.getTag())] = value;

                    } else {
                        String key = addDate.get(checkedId).get("key").toString();
                        dataCollect[Integer.parseInt((String) view.getTag())] = key;
                    }
                }

            });

            // Lists of 15 or more entries stack vertically; shorter ones run in one horizontally
            // scrollable line.
            if (addDate.size() >= 15) {
                radioGroup.setOrientation(RadioGroup.VERTICAL);
            } else {
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            }

            for (int i = 0; i < addDate.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                // Ids run from 0 to size-1 so the change listener can map checkedId back to
                // addDate.
                radioButton.setId(i);
                radioButton.setText(addDate.get(i).get("key").toString());
                radioButton.setTextColor(Color.RED);
                radioButton.setButtonDrawable(R.drawable.unit_dep_checkbox);
                radioButton.setPadding(paddingDP, 0, 20, 0);

                radioGroup.addView(radioButton);
            }

            hScrollView.addView(radioGroup);

            return frameLayout;

        }

        if (flag == 2) { // 多选
            ScrollView scrollView = new ScrollView(context);
            frameLayout = scrollView;

            // Reset on each build, so selections made before a redraw are forgotten.
            multipleButton = new String[addDate.size()];

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            for (int layoutID = 1; layoutID <= row_number; layoutID++) {
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setId(layoutID - 1);

                // count is not reset between rows, so each row continues where the previous one
                // stopped: with 7 entries, row 1 takes 0–2, row 2 takes 3–5 and row 3 takes 6.
                for (; count < addDate.size() && count < layoutID * intArray; count++) {

                    final CheckBox checkBox = new CheckBox(context);
                    checkBox.setId(count);
                    checkBox.setText(addDate.get(count).get("key").toString());
                    checkBox.setTextColor(Color.RED);
                    checkBox.setPadding(paddingDP, 0, 20, 0);
                    checkBox.setButtonDrawable(R.drawable.unit_dep_checkbox);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkBox.isChecked()) {
                                System.out.println("v.getId()--" + v.getId());
                                // The check box id equals its list position, so it indexes both
                                // multipleButton and addDate.
                                multipleButton[v.getId()] = "true";
                            } else {
                                multipleButton[v.getId()] = "false";
                            }
                            StringBuffer bufferValue = new StringBuffer();
                            StringBuffer bufferKey = new StringBuffer();

                            // Rebuilds both comma-joined strings from every checked box in list
                            // order, not just from the one clicked.
                            for (int i = 0; i < multipleButton.length; i++) {
                                if ("true".equals(multipleButton[i])) {
                                    bufferValue.append(addDate.get(i).get("value") + ",");
                                    bufferKey.append(addDate.get(i).get("key").toString() + ",");

                                }
                            }

                            // Input type 1 stores the joined values.
                            if (item.getInputType() == 1) {
                                // Drops the trailing comma: "a,b," (length 4) becomes "a,b", and
                                // with nothing checked the end index clamps to 0, so the result is
                                // empty.
                                CharSequence key = bufferValue.toString().subSequence(0,
                                        bufferValue.toString().length() - 1 > 0 ? bufferValue.toString().length() - 1 : 0);
                                dataCollect[Integer.parseInt((String) view.getTag())] = (String) key;
                            }

                            // Input type 2 stores the joined keys; other input types leave
                            // dataCollect untouched in check box mode.
                            if (item.getInputType() == 2) {
                                CharSequence keySpunstr = bufferKey.toString().subSequence(0,
                                        bufferKey.toString().length() - 1 > 0 ? bufferKey.toString().length() - 1 : 0);
                                dataCollect[Integer.parseInt((String) view.getTag())] = (String) keySpunstr;
                            }

                        }
                    });

                    linearLayout2.addView(checkBox);
                }
                linearLayout.addView(linearLayout2);
            }
            scrollView.addView(linearLayout);

            return frameLayout;
        }
        return null;
    }

}
