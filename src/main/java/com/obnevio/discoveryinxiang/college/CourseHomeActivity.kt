/*
 * Shows the course entry page and switches between a tourist layout and a logged-in layout using
 * BaseCourseActivity's login flow. onCreate sets the layout, starts a login check in tracking
 * mode, and attaches click listeners to each entry. A successful login arrives through
 * onLoginSuccess and fills in the user's nickname. resetCourseView brings back the tourist layout.
 */
package com.obnevio.discoveryinxiang.college

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.evernote.Evernote
import com.obnevio.eldaren.R
import login.LoginResult

/**
 * @desc 课程入口页
 */
class CourseHomeActivity : BaseCourseActivity(){
    /**
     * Each getter looks up the view again on access, so none can be used before setContentView in
     * onCreate.
     */
    private val tv_title get() = findViewById<android.widget.TextView>(R.id.tv_title)!!
    private val iv_back get() = findViewById<View>(R.id.iv_back)!!
    private val course_user_info_layout get() = findViewById<View>(R.id.course_user_info_layout)!!
    private val course_user_info get() = findViewById<android.widget.TextView>(R.id.course_user_info)!!
    private val course_tip_content get() = findViewById<View>(R.id.course_tip_content)!!
    private val course_login_tip get() = findViewById<View>(R.id.course_login_tip)!!
    private val course_login_button get() = findViewById<View>(R.id.course_login_button)!!
    private val course_custom get() = findViewById<View>(R.id.course_custom)!!
    private val course_user_unbind get() = findViewById<View>(R.id.course_user_unbind)!!
    private val course_enter_college get() = findViewById<View>(R.id.course_enter_college)!!
    private val my_course get() = findViewById<View>(R.id.my_course)!!

    companion object{
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_home_activity)
        tv_title.setText(R.string.course)
        iv_back.setOnClickListener(FinishClickListener(this))
        // With true, handleLoginResult only tracks failures and opens no dialogs, so a logged-out
        // user just sees the tourist layout from the XML.
        fetchLoginStatus(true)
        course_login_button.setOnClickListener(TouristLoginClickListener(this))
        course_custom.setOnClickListener(TouristEntranceClickListener(this))
        course_user_unbind.setOnClickListener(UnbindClickListener(this))
        course_enter_college.setOnClickListener(LoginEntranceClickListener(this))
        my_course.setOnClickListener(PurchasedClickListener(this))
    }

    override fun onLoginSuccess(loginResult: LoginResult) {
        updateCourseView(loginResult)
    }

    /**
     * The argument is not read, so this always shows the logged-out layout.
     */
    internal fun resetCourseView(loginResult: LoginResult?){
        updateCourseView()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCourseView(loginResult: LoginResult? = null){
        if (loginResult == null || !loginResult.isLoginSuccess()){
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
            // Reads the nickname using the application context rather than this activity.
            course_user_info.text = loginResult.getBindUserNick(Evernote.getEvernoteApplicationContext())
            course_tip_content.visibility = View.INVISIBLE
            course_login_tip.visibility = View.INVISIBLE
            course_login_button.visibility = View.GONE
            course_custom.visibility = View.GONE
        }
    }


}
