/*
 * Lets the user pick a birthday on year, month and day wheels, shows the resulting age as the
 * wheels move, and returns the choice to the caller with result code 1. showUserBirthday loads the
 * stored birthday into the fields; initWheelView then builds the wheels from them, and calcAge
 * reads the wheels back. The year and month listeners rebuild the day wheel to match the month
 * length and leap years. resetDate then keeps the selected day inside the new range before
 * recomputing the age. Without user data it asks for a re-login and retries when
 * taskFinishCallback reports code 6.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.selbedor.common.adapter.NumericWheelAdapter;
import net.selbedor.common.control.wheelView.WheelView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.iface.OnWheelChangedListener;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.StringUtil;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.bean.UserBean;

/**
 * 用户生日设置
 *
 */
public class UserBirthdayActivity extends BaseActivity
							implements View.OnClickListener,ActivityInterface{
	
	/**
	 * 显示年龄
	 */
	private TextView tvAge;
	
	/**
	 * 保存修改数据
	 */
	private Button btnSave;
	
	/**
	 * 年、月、日选项组件对象
	 */
	private WheelView wvYear,wvMonth,wvDate;
	
	/**
	 * 用户信息
	 */
	private UserBean userBean;

	/**
	 * Birthday fields, with month and day 1-based; the defaults are replaced from user data, and
	 * calcAge and onClick later overwrite them from the wheel positions.
	 */
	private int year=1979;
	
	private int month=5;
	
	private int date=12;
	
	private int textSize = 0;
	
	/**
	 * The year wheel covers yearStart through yearEnd inclusive, and yearEnd is the current year
	 * when the activity is built. A year's wheel index is year - yearStart, so 1979 is index 79.
	 */
	private int yearStart = 1900;
	
	private int yearEnd = Calendar.getInstance().get(Calendar.YEAR);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView and initData follow super.onCreate because they use the inherited btnOk and
		// oprTitle.
		setContentView(R.layout.birthday_set);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void initView(){
		//设置文字大小
		textSize = WindowUtil.getDisplayMetrics(this)[1]/100*3;
		tvAge = (TextView)findViewById(R.id.tvAge);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnOk.setVisibility(View.GONE);
	}
	
	private void initData(){
		oprTitle.setText(getString(R.string.birthday_set));
		showUserBirthday();
	}

	/**
	 * 显示用户生日
	 */
	private void showUserBirthday(){
		// Without user data the wheels are never built: taskErrorCallback(6) starts a login, and
		// taskFinishCallback with code 6 calls this method again.
		boolean userBeanIsNull = userBeanIsNull();
		if(!userBeanIsNull){
			userBean = copyUserData();
			year = userBean.getBirthday(1);
			// A stored year of 1 is replaced by 2000, so the wheel opens at index 100 instead of
			// the negative index 1 - 1900.
			if(year == 1){
				year = 2000;
			}
			month = userBean.getBirthday(2);
			date = userBean.getBirthday(3);
			// The Save listener and the wheels are set up only on this branch, so Save does
			// nothing until user data exists.
			btnSave.setOnClickListener(this);
			initWheelView();
			calcAge();
		}else{
			taskErrorCallback(6);
		}
	}
	
	/**
	 * 计算年龄
	 */
	private void calcAge(){
		// Reads the three wheels back into the fields, turning indexes into values: year index 79
		// becomes 1979, and month index 4 becomes 5.
		year = wvYear.getCurrentItem()+yearStart;
		month = wvMonth.getCurrentItem()+1;
		date = wvDate.getCurrentItem()+1;
		int age = StringUtil.getAge(year, month, date);
		tvAge.setText(String.valueOf(age));
	}
	
	/**
	 * 初始化时间，使其只显示日期部分，不显示小时和分钟
	 */
	private void initWheelView(){
		// The month lists hold strings, so month numbers are turned into text with String.valueOf
		// before contains is called.
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // 年
        wvYear = (WheelView) findViewById(R.id.year);
        wvYear.setAdapter(new NumericWheelAdapter(yearStart, yearEnd));// 设置"年"的显示数据
        wvYear.setCyclic(false);// 不循环滚动
        wvYear.setLabel("年");// 添加文字
        wvYear.setCurrentItem(year - yearStart);// 初始化时显示的数据

        // 月
        wvMonth = (WheelView) findViewById(R.id.month);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvMonth.setCyclic(true);
        wvMonth.setLabel("月");
        wvMonth.setCurrentItem(month-1);
        // 日
        wvDate = (WheelView) findViewById(R.id.date);
        wvDate.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month))) {
            wvDate.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month))) {
            wvDate.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // February gets 29 days in leap years and 28 otherwise. 2000 is a leap year because it
            // divides by 400; 1900 is not, because it divides by 100 but not by 400; 2004 is.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
            	wvDate.setAdapter(new NumericWheelAdapter(1, 29));
            else
            	wvDate.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wvDate.setLabel("日");
        wvDate.setCurrentItem(date - 1);

        // On a year change the day count is worked out again from the new year and the current
        // month. Only February's length can change, but the adapter is rebuilt whatever the month.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is a wheel index, so index 96 gives 1996.
                int year_num = newValue + yearStart;
                // 判断大小月及是否闰年,用来确定"日"的数据
                
            	int curIndex = wvDate.getCurrentItem();
            	
                if (list_big
                        .contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
                    wvDate.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wvMonth
                        .getCurrentItem() + 1))) {
                    wvDate.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                    	wvDate.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                    	wvDate.setAdapter(new NumericWheelAdapter(1, 28));
                }
                // The year wheel is redrawn, then resetDate clamps the day index that was read
                // before the adapter swap and recomputes the age.
                wvYear.invalidate();
                resetDate(curIndex);
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Month index 1 is February, which gets 28 or 29 days from the year wheel.
                // Example: moving from 31 March (day index 30) to April (30 items) makes resetDate
                // clamp the day to the 30th.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                
                int curIndex = wvDate.getCurrentItem();
                
                if (list_big.contains(String.valueOf(month_num))) {
                    wvDate.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wvDate.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wvYear.getCurrentItem() + yearStart) % 4 == 0 && (wvYear
                            .getCurrentItem() + yearStart) % 100 != 0)
                            || (wvYear.getCurrentItem() + yearStart) % 400 == 0)
                    	wvDate.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                    	wvDate.setAdapter(new NumericWheelAdapter(1, 28));
                }
                resetDate(curIndex);
            }
        };
        
        // A day change never alters the range, so resetDate only recomputes the age here.
        OnWheelChangedListener wheelListener_date = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	resetDate(newValue);
            }
        };
        // The listeners are attached after every initial position is set, so those setCurrentItem
        // calls cannot trigger them.
        wvYear.addChangingListener(wheelListener_year);
        wvMonth.addChangingListener(wheelListener_month);
        wvDate.addChangingListener(wheelListener_date);
        // 根据屏幕高度来指定选择器字体的大小
        int screenheight = WindowUtil.getDisplayMetrics(this)[1];
        // Integer division happens before the multiply: a metric of 1920 gives 19 * 3 = 57. The
        // result is written straight into each wheel's TEXT_SIZE.
        textSize = screenheight / 100 * 3;
        wvDate.TEXT_SIZE = textSize;
        wvMonth.TEXT_SIZE = textSize;
        wvYear.TEXT_SIZE = textSize;
    }
	
	@Override
	public void onClick(View view) {
		// Save reads the wheels again rather than trusting the fields, then returns year, month
		// and date with result code 1.
		if(view == btnSave){
			//保存设置生日
			year = wvYear.getCurrentItem()+yearStart;
			month = wvMonth.getCurrentItem()+1;
			date = wvDate.getCurrentItem()+1;
			Intent in = new Intent();
			in.putExtra("year",year);
			in.putExtra("month",month);
			in.putExtra("date", date);
			setResult(1, in);
			this.finish();
		}
	}
	
	/**
	 * 重设，如果原数据大于新数据，把字节的数据设置为新数据，防止越界
	 */
	private void resetDate(int curIndex){
		// Clamping example: curIndex 30 (the 31st) with a 30-item adapter moves the day to index
		// 29. The age is then refreshed from the wheels in every case.
		int itemCount = wvDate.getAdapter().getItemsCount();
    	if((itemCount-1)<curIndex){
    		wvDate.setCurrentItem(itemCount - 1,false);
    	}
    	calcAge();
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		switch(resultCode){
			case 6:
				showUserBirthday();
				break;
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Any task error, including code 6 from showUserBirthday, re-runs login with the stored
		// credentials and passes that code on.
		String userName = (String)SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String)SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object object) {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		
	}
	
}
