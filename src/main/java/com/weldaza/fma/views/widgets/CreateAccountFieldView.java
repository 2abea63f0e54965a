/*
 * Base row for account-form fields: a fixed-width bold label on the left and a widget supplied by
 * the subclass on the right, placed with RelativeLayout rules. Each constructor builds both views
 * straight away through the subclass hooks createWidget and then doSetupWidget. The
 * CreateAccountFieldInfo arrives later through setInfo, which fills the label and hint. Subclasses
 * send user edits through onWidgetValueChanged into that info object, which is the state the row
 * shares with its readers.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;

public abstract class CreateAccountFieldView <T extends View> extends RelativeLayout {

    protected TextView label;
    protected T widget;
    /**
     * Stays null until setInfo is called, and value changes are dropped while it is null.
     */
    private CreateAccountFieldInfo info;

    public CreateAccountFieldView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public CreateAccountFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CreateAccountFieldView(Context context) {
        super(context);
        setup();
    }

    /**
     * Runs inside the base constructor, before subclass constructor bodies and field initialisers.
     * Code in createWidget and doSetupWidget therefore sees those subclass fields unset.
     */
    private void setup() {
        LayoutParams lParams;

        //Create the label
        label = new TextView(getContext());
        // The fixed ids let the widget's RIGHT_OF rule anchor it to the label.
        label.setId(R.id.label);

        Resources r = getResources();

        // Gives 10dp of horizontal padding and half that vertically. At a density of 2.0 this is
        // 20px and 10px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);

        float dims = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        lParams = new LayoutParams((int) dims, LayoutParams.WRAP_CONTENT);

        lParams.addRule(ALIGN_PARENT_LEFT);
        lParams.addRule(CENTER_VERTICAL);

        dims = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        lParams.setMargins(0, 0, (int) dims, 0);
        label.setLayoutParams(lParams);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        // The label takes on the row's pressed or selected state, so its color state list follows
        // the whole row.
        label.setDuplicateParentStateEnabled(true);

        ColorStateList labelTextColor = r.getColorStateList(R.color.service_label);
        label.setTextColor(labelTextColor);

        addView(label);

        widget = createWidget();
        widget.setId(R.id.widget);
        // Keeps any params the inflated widget already carries, such as the spinner's, and falls
        // back to match-parent width with wrap-content height.
        lParams = (LayoutParams) widget.getLayoutParams();
        if(lParams == null) {
            lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        lParams.addRule(RIGHT_OF, R.id.label);
        lParams.addRule(ALIGN_PARENT_RIGHT);
        lParams.addRule(CENTER_VERTICAL);
        widget.setLayoutParams(lParams);

        addView(widget);

        // Runs last, so listeners attach to a widget that is already in place.
        doSetupWidget();
    }

    public CreateAccountFieldInfo getInfo() {
        return info;
    }

    /**
     * A null info clears the reference but leaves the label and hint as they were. getHint is a
     * resource id that is resolved to text here.
     */
    public void setInfo(CreateAccountFieldInfo info) {
        this.info = info;
        if(info != null) {
            Resources res = getResources();

            if(this.label != null) {
                label.setText(info.getLabel());
            }

            setWidgetHint(res.getString(info.getHint()));
        }
    }

    /**
     * A value reported while no info is set, including one sent from doSetupWidget during
     * construction, is dropped.
     */
    protected void onWidgetValueChanged(String value) {
        if(this.info != null) {
            this.info.setValue(value);
        }
    }

    /**-------------------------------------
     *
     * ABSTRACT METHODS
     *
     ---------------------------------------*/

    protected abstract void setWidgetHint(String hint);
    /**
     * Called once at the end of setup, after the widget has been created and added.
     */
    protected abstract void doSetupWidget();
    /**
     * Called once from setup, and its result is used without a null check.
     */
    protected abstract T createWidget();

    /**
     * Pushes an outside value into the widget. Whether this also reports back through
     * onWidgetValueChanged depends on the subclass's listener.
     */
    public abstract void setWidgetValue(String value);
}
