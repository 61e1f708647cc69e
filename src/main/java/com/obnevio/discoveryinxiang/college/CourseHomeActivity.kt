package com.obnevio.discoveryinxiang.college

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.evernote.Evernote
import com.obnevio.eldaren.R
import kotlinx.android.synthetic.main.course_home_activity.*
import login.LoginResult

/**
 * @desc 课程入口页
 */
class CourseHomeActivity : BaseCourseActivity(){

    companion object{
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_home_activity)
        tv_title.setText(R.string.course)
        iv_back.setOnClickListener(FinishClickListener(this))
        // true means the opening check only sends the page event and shows the logged-in layout on
        // success. A failure shows no dialog or toast.
        fetchLoginStatus(true)
        course_login_button.setOnClickListener(TouristLoginClickListener(this))
        course_custom.setOnClickListener(TouristEntranceClickListener(this))
        course_user_unbind.setOnClickListener(UnbindClickListener(this))
        course_enter_college.setOnClickListener(LoginEntranceClickListener(this))
        my_course.setOnClickListener(PurchasedClickListener(this))
    }

    /**
     * Called only for successful results, so this always shows the logged-in layout.
     */
    override fun onLoginSuccess(loginResult: LoginResult) {
        updateCourseView(loginResult)
    }

    /**
     * The argument is not used; this always shows the logged-out layout.
     */
    private fun resetCourseView(loginResult: LoginResult?){
        updateCourseView()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCourseView(loginResult: LoginResult? = null){
        // A null or failed login shows the login prompts. A success shows user info and course
        // entries.
        if (loginResult == null || !loginResult.isLoginSuccess){
            course_user_info_layout.visibility = View.GONE
            my_course.visibility = View.GONE
            course_enter_college.visibility = View.GONE
            course_tip_content.visibility = View.VISIBLE
            course_login_tip.visibility = View.VISIBLE
            course_login_button.visibility = View.VISIBLE
            course_custom.visibility = View.VISIBLE
        }else {
            course_user_info_layout.visibility = View.VISIBLE
            my_course.visibility = View.VISIBLE
            course_enter_college.visibility = View.VISIBLE
            course_user_info.text = loginResult.getBindUserNick(Evernote.getEvernoteApplicationContext())
            // INVISIBLE rather than GONE, so the tips keep their space in the layout.
            course_tip_content.visibility = View.INVISIBLE
            course_login_tip.visibility = View.INVISIBLE
            course_login_button.visibility = View.GONE
            course_custom.visibility = View.GONE
        }
    }


}
