/*
 * Displays a route plan that arrives as HTML in the "PLAN" intent extra. onCreate reads the extra
 * and binds the views. It then strips a fixed link caption and one fixed small image tag from the
 * markup and puts a line break before every remaining image. Finally it renders the result with
 * Html.fromHtml, using a URLImageGetter tied to the text view.
 */
package cn.solderix.android.bjly.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.net.URLImageGetter;

public class RoutePlanActivity extends BaseActivity
{

    private final static String TAG = "ProductIntroductionActivity";
    private TextView titleView;
    private TextView introductView;
    
    private String description;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_introduction_layout);
        getIntentData();
        // initView must run before the getter is built, because the getter is handed
        // introductView, which stays null until initView finds it.
        initView();
        
        URLImageGetter getter = new URLImageGetter(this, introductView);
        // The PLAN extra must be present, since replace on a null description would throw here.
        description = deleteLink(description);
        description = deleteExtraImage(description);
        introductView.setText(Html.fromHtml(preHandleImage(description), getter, null));
        
    }

    private void getIntentData()
    {
        Intent intent = getIntent();
        description = intent.getStringExtra("PLAN");        
    }
    
    private void initView()
    {
        
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText("行程安排");
        
        findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
        
        findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                RoutePlanActivity.this.finish();                
            }
        });
        
        
        introductView = (TextView) findViewById(R.id.productIntroductView);
        
        
    }
    
    private String preHandleImage(String desc) {
        
        // Each "<img" becomes "<br /> <img" so images start on a new line; matching is
        // case-sensitive, so "<IMG" is left alone.
        desc = desc.replace("<img", "<br /> <img");
        
        return desc;
    }
    
    
    /*
     * 去除不需要的链接
     */
    private String deleteLink(String desc) {
        String newDesc;
        
        // The arrows are HTML-escaped, so this only matches markup that still contains the entity
        // form, not a decoded string.
        String deleteStr = "景点详情请点击&gt;&gt;&gt;";
        
        newDesc = desc.replace(deleteStr, "");
        
        return newDesc;
    }
    
    
    /*
     * 去除图片
     */
    private String deleteExtraImage(String desc) {
        
        String newDesc;
        
        // Only this exact tag is removed, including the spaces inside the src value and the style
        // text; any difference in spacing leaves it in place.
        String deleteStr = "<img alt=\"\" src=\"http://images.tourinfo.example/20130402/Img214820983.jpg  \" style=\"height:28px; width:24px\" />";
        
        newDesc = desc.replace(deleteStr, "");
        
        return newDesc;
    }
    
    
}
