/*
 * Lets the user pick a teacher or student role and then opens the home screen with that choice.
 * onCreate binds the two role cards and the confirm button and sends all their clicks to onClick,
 * which switches on the view id. Tapping a card first clears both cards with resetState, then
 * highlights the tapped one, records its role in chooseType and shows the confirm button.
 * Confirming hands chooseType to HomeActivity and closes this screen.
 */
package dortera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.velrenix.app.HomeActivity;
import com.velrenix.app.R;

/**
 * 天府身份选择
 */
public class DorteraIdentityChooseActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "DorteraIdentityChooseActivity";
    private Context mContext;
    private LinearLayout teacherItem;
    private RelativeLayout teacherBottom;
    private TextView teacherText;
    private ImageView teacherImg;
    private LinearLayout studentItem;
    private RelativeLayout studentBottom;
    private TextView studentText;
    private ImageView studentImg;
    /**
     * The confirm button. resetState hides it, and it is shown again only after a role card is
     * tapped.
     */
    private TextView quedingButton;
    // chooseType:0 未选择 1 教师角色 2 学生角色
    private int chooseType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dortera_identity_choose);
        mContext = this;
        teacherItem = findViewById(R.id.dortera_teacher_item);
        teacherBottom = findViewById(R.id.dortera_teacher_bottom);
        teacherText = findViewById(R.id.dortera_teacher_text);
        teacherImg = findViewById(R.id.dortera_teacher_icon);
        studentItem = findViewById(R.id.dortera_student_item);
        studentBottom = findViewById(R.id.dortera_student_bottom);
        studentText = findViewById(R.id.dortera_student_text);
        studentImg = findViewById(R.id.dortera_student_icon);
        quedingButton = findViewById(R.id.dortera_button_item);
        teacherItem.setOnClickListener(this);
        studentItem.setOnClickListener(this);
        quedingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.dortera_teacher_item) {
            // Clearing both cards first means only the tapped card stays highlighted. It must run
            // before the setVisibility call below, because resetState hides the confirm button
            // that this branch then shows.
            resetState();
            teacherBottom.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dortera_bg_select, null));
            teacherText.setTextColor(Color.WHITE);
            teacherImg.setImageResource(R.drawable.choose_dortera);
            // The role is recorded only here and in the student branch, so chooseType holds the
            // most recently tapped card: 1 for teacher, 2 for student.
            chooseType = 1;
            quedingButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.dortera_student_item) {
            resetState();
            studentBottom.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dortera_bg_select, null));
            studentText.setTextColor(Color.WHITE);
            studentImg.setImageResource(R.drawable.choose_dortera);
            chooseType = 2;
            quedingButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.dortera_button_item) {
            if (chooseType == 1) {
                go_home();
            } else {
                go_home();
            }
        }
    }

    /**
     * Returns both cards to the unselected look (normal background, black text, unselected icon)
     * and hides the confirm button until a card is chosen again.
     */
    private void resetState() {
        teacherBottom.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dortera_bg_normal, null));
        teacherText.setTextColor(Color.BLACK);
        teacherImg.setImageResource(R.drawable.no_choose_dortera);
        studentBottom.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dortera_bg_normal, null));
        studentText.setTextColor(Color.BLACK);
        studentImg.setImageResource(R.drawable.no_choose_dortera);
        quedingButton.setVisibility(View.GONE);
    }

    private void go_home() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        // HomeActivity reads the role from the "user_type" extra, using the same numbers as
        // chooseType.
        intent.putExtra("user_type", chooseType);
        startActivity(intent);
        // finish() takes this screen off the back stack, so pressing back from home does not
        // return to role selection.
        finish();
    }
}
