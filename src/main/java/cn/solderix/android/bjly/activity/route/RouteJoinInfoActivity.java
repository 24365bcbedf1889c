/*
 * Shows route joining notes passed as HTML in the launching intent: onCreate reads the "JOININFO"
 * extra, binds the action bar and text view, strips a fixed link text and one fixed image tag,
 * puts a line break before each image, and renders the result with a URLImageGetter for images.
 * getIntentData and initView must run first, since they fill description and introductView.
 */
package cn.solderix.android.bjly.activity.route;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.net.URLImageGetter;

public class RouteJoinInfoActivity extends BaseActivity {

    private static final String TAG = "ProductIntroductionActivity";

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 产品的介绍
     */
    private TextView introductView;

    /**
     * 整个产品简短介绍的信息
     */
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_introduction_layout);

        getIntentData();

        initView();

        URLImageGetter imageGetter = new URLImageGetter(this, introductView);

        // The intent must carry a JOININFO string; if it is absent, description is null and this
        // replace call throws.
        description = deleteLink(description);
        description = deleteExtraImage(description);

        CharSequence text = Html.fromHtml(preHandleImage(description), imageGetter, null);
        introductView.setText(text);

    }

    private void getIntentData() {
        description = getIntent().getStringExtra("JOININFO");
    }

    private void initView() {
        titleView = findViewById(R.id.action_bar_title);
        titleView.setText("参团须知");
        findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
        // The left action bar button closes this screen.
        findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        introductView = findViewById(R.id.productIntroductView);
    }

    private String preHandleImage(String description) {
        // Each image then starts on its own line, e.g. "text<img src=a>" becomes "text<br /> <img
        // src=a>".
        return description.replace("<img", "<br /> <img");
    }

    /**
     * 删除 《景点详情请点击>>》
     */
    private String deleteLink(String text) {
        // The arrows are matched in their HTML-escaped form because description is still raw HTML;
        // every occurrence is removed.
        String target = "景点详情请点击&gt;&gt;&gt;";
        return text.replace(target, "");
    }

    /**
     * 删除一张多余的图片
     */
    private String deleteExtraImage(String text) {
        // Only an exact match of this tag, including its spacing and attribute order, is removed.
        String target = "<img alt=\"\" src=\"http://images.tourinfo.example/20130402/Img214820983.jpg  \" style=\"height:28px; width:24px\" />";
        return text.replace(target, "");
    }

}
