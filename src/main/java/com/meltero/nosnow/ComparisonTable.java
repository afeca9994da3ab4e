/*
 * Screen for the comparison_table layout, whose purchase button starts a purchase through
 * BillingOperation. openAnimationIcon lets the user pick an icon from a list, stores the choice
 * and relabels the icon button.
 */
package com.meltero.nosnow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ComparisonTable extends AppCompatActivity{

    void setButtonText(int id, int text_id) {
        Button button = findViewById(id);
        button.setText(getString(text_id));
    }

    void openAnimationIcon(Context context) {
        OriginalList list = new OriginalList();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id is both the stored value and the index into item_list that
                // gives the new label.
                int text_id = Storage.ANIMATION_ICON.item_list[v.getId()];
                Storage.write(Storage.ANIMATION_ICON, v.getId());
                Storage.commit();
                setButtonText(R.id.button_animation_icon, text_id);
            }
        };
        list.open(context, R.string.ANIMATION_ICON, 0, Storage.ANIMATION_ICON.item_list, listener);
    }

    public void onButton(View view) {
        // Only the purchase button acts; every other id is ignored.
        switch(view.getId()) {
        case R.id.button_purchase:
            BillingOperation.getInstance().startPurchase(this);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comparison_table);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
