package com.lannerio.android;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA reads this annotation: crash reports are POSTed as form data with the listed fields, up to
 * 3 retries and 5000 ms timeouts, and a toast is shown.
 */
@ReportsCrashes(
		formKey = "",
		formUri = "http://crash-reports.example/api/1403/app_log",
		httpMethod = HttpSender.Method.POST
		,
		reportType = HttpSender.Type.FORM,
		resToastText = 1,
		mode = ReportingInteractionMode.TOAST,
		maxNumberOfRequestRetries = 3,
		connectionTimeout = 5000, socketTimeout = 5000, customReportContent = {
				ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
				ReportField.ANDROID_VERSION, ReportField.STACK_TRACE,
				ReportField.LOGCAT, ReportField.AVAILABLE_MEM_SIZE,
				ReportField.DUMPSYS_MEMINFO, ReportField.BUILD,
				ReportField.DISPLAY })
public class App extends Application {

	// Application entry point that builds the AppContext singleton, then starts ACRA crash
	// reporting.
	private static final String TAG = "App";
	Application mApp;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		// AppContext must exist before other code calls AppContext.getInstance(), which returns
		// null until this runs.
		AppContext.initialize(mApp);
		ACRA.init(this);
	}
}
