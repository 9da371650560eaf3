// Stand-in for the mobile operators' one-tap authorisation page (see OperatorSdk): the masked number,
// a login button, a cancel button and a button for another way to log in.
package operator;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OperatorAuthActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OperatorSdk.page = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView number = new TextView(this);
        number.setTextColor(Color.BLACK);
        number.setTextSize(24);
        number.setText(getIntent().getStringExtra("securityPhone"));
        layout.addView(number);
        TextView operator = new TextView(this);
        operator.setTextColor(Color.DKGRAY);
        operator.setText(getIntent().getStringExtra("operator"));
        layout.addView(operator);
        addButton(layout, "login", "本机号码一键登录");
        addButton(layout, "other", "其他方式登录");
        addButton(layout, "cancel", "取消");
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String tag, String text) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button);
    }

    @Override
    public void onClick(View v) {
        if ("login".equals(v.getTag())) {
            OperatorSdk.pageListener.onLogin();
        } else if ("other".equals(v.getTag())) {
            OperatorSdk.pageListener.onOtherLogin();
        } else {
            OperatorSdk.pageListener.onCancel();
        }
    }

    @Override
    public void onBackPressed() {
        OperatorSdk.pageListener.onCancel();
    }
}
