/*
 * A title bar view that inflates its layout into itself; the constructor looks up the back button,
 * title text, right button and container, and the setters change text, click handlers and
 * visibility on those children. Attaching a right click listener also shows the right button,
 * setRightHide hides it again, and setTitleHide hides the whole container.
 */
package com.brimetec.tchd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimetec.tchd.R;

public class TitleBarView extends FrameLayout {
    private ImageButton back;
    private TextView title;
    private Button right;
    private RelativeLayout titleBarRelative;//隐藏标题栏

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统布局加载器
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // lookups below find them; they must come after inflation.
        layoutInflater.inflate(R.layout.title_bar, this);
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        right = (Button) findViewById(R.id.right);
        titleBarRelative = (RelativeLayout) findViewById(R.id.titleBarRelative);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setRightText(CharSequence text) {
        right.setText(text);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        // The button is made visible here, so attaching a listener also shows it whatever its
        // visibility was before.
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void setTitleHide() {
        titleBarRelative.setVisibility(View.GONE);
    }

    public void setRightHide() {
        right.setVisibility(View.GONE);
    }
}
