/*
 * Builds a read-only text field whose value is picked on a separate screen: display types 620 and
 * 621 open UnitDepActivity, and every other display type opens SysDataList. drawView fills in the
 * default value, seeds dataCollect for required items and attaches a ContentValueSave watcher. It
 * also registers a Receiver bound to this field's EditText, dataCollect and item number on a
 * per-item action. The screen that opens receives the display type, input type, item number and a
 * flag taken from the last digit of the display type.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.user.UnitDepActivity;
import com.selritia.oa.client.activity.workflow.Receiver;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.ContentValueSave;
import com.selritia.oa.client.util.workflow.FlowUtil;
import com.selritia.oa.client.util.workflow.SysDataList;

public class FormItemSysSelectList extends FormItemBase {



    /**
     * Leaves context, item and dataCollect unset, so drawView needs an instance built with the
     * two-argument constructor.
     */
    public FormItemSysSelectList() {
        super();
    }

    Context context;
    FormItem item;
    /**
     * Shared array from the App instance, indexed by the item number held in the view tag.
     */
    private String[] dataCollect;

    public FormItemSysSelectList(Context context, FormItem item) {
        this.context = context;
        this.item = item;
        App app = (App) context.getApplicationContext();
        this.dataCollect = app.dataCollect;
    }

    View view;

    @Override
    public View drawView() {
        view = LayoutInflater.from(context).inflate(R.layout.formitem_sysselectlist, null);
        final TextView tv = (TextView) view.findViewById(R.id.tv);
        final EditText et = (EditText) view.findViewById(R.id.et);
        view.setTag(item.getNumber() + "");
        tv.setText(item.getName());
        et.setText(item.getDefaultValue());

        TextView tv_required = (TextView) view.findViewById(R.id.tv_required);

        // With no focus and input type 0, the field cannot be typed into, and taps go to the click
        // listener.
        et.setFocusable(false);
        et.setInputType(0);

        // The default text is set before any watcher is attached, so it is copied into dataCollect
        // here by hand, and an empty required field is marked "null_error"; optional items get no
        // initial entry from this method.
        if (item.getIsRequired() == 1) {
            tv_required.setVisibility(View.VISIBLE);
            if (et.getText().toString() == null || et.getText().toString().length() == 0) {
                dataCollect[Integer.parseInt(view.getTag() + "")] = "null_error";
            } else {
                dataCollect[Integer.parseInt((String) view.getTag())] = et.getText().toString();
            }
        }

        et.addTextChangedListener(new ContentValueSave(dataCollect, (String) view.getTag(), item.getIsRequired()));

        String number = (String) view.getTag();
        // The action is "Receiver--" plus the item number, so each item gets its own broadcast,
        // e.g. item 5 listens on "Receiver--5" while the field is in a window; it is unregistered
        // when the screen is destroyed.
        Receiver receiver = registerReceiver(context, et, dataCollect, number);

        et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (item.getDisplayType() == 620 || item.getDisplayType() == 621) {
                    Intent intent = new Intent(context, UnitDepActivity.class);

                    // A display type ending in 0 sends flag 1 and any other sends flag 0: 620
                    // gives 1, 621 gives 0.
                    if (item.getDisplayType() % 10 == 0) {
                        intent.putExtra("flag", 1);
                    } else {
                        intent.putExtra("flag", 0);
                    }
                    intent.putExtra("displayType", item.getDisplayType());
                    intent.putExtra("inputType", item.getInputType());
                    intent.putExtra("workFlow", "workFlow");
                    intent.putExtra("number", item.getNumber());
                    intent.putExtra("inputType", item.getInputType());

                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(context, SysDataList.class);
                    intent.putExtra("displayType", item.getDisplayType());
                    intent.putExtra("inputType", item.getInputType());
                    intent.putExtra("number", item.getNumber());

                    // Same last-digit rule: for example, display type 630 sends flag 1 and 631
                    // sends flag 0.
                    if (item.getDisplayType() % 10 == 0) {
                        intent.putExtra("flag", 1);
                    } else {
                        intent.putExtra("flag", 0);
                    }
                    context.startActivity(intent);
                }

            }
        });

        return view;

    }

    /**
     * Reads the view field when registering, so it must be called after drawView has inflated
     * view.
     */
    public Receiver registerReceiver(Context context, EditText et, String[] dataCollect, String number) {
        Receiver registerReceiver = new Receiver(context, et, dataCollect, number);
        IntentFilter filter2 = new IntentFilter("Receiver--" + number);
        FlowUtil.registerWhileAttached(view, context, registerReceiver, filter2);
        return registerReceiver;
    }

    @Override
    public String getValue() {
        return null;
    }

}
