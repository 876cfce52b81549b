/*
 * Drives the main capture screen on top of the inherited video recording: it wires the side drawer
 * and report button, sets the overlay mode, and runs a report cycle. When startAudioRecording is
 * called, a countdown starts. If the countdown reaches zero, recording restarts and ReportUploader
 * is called after further delays. A tap on the report layout, once armed, cancels back to the
 * recording state. voiceSession, uploadInProgress and countdownTimer are shared by the timer,
 * Handler and click callbacks of that cycle, and setupView registers the receiver that onDestroy
 * unregisters.
 */
package com.pridalor.nativ.ui.capture.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.LocationTracker;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.framework.session.SoundPlayer;
import com.pridalor.nativ.framework.session.UploadTags;
import com.pridalor.nativ.storage.StorageUtil;
import com.pridalor.nativ.storage.VoiceSession;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.contact.ContactFormActivity;
import com.pridalor.nativ.ui.activities.menu.AboutActivity;
import com.pridalor.nativ.ui.activities.menu.FaqActivity;
import com.pridalor.nativ.ui.activities.menu.MyLevelActivity;
import com.pridalor.nativ.ui.activities.menu.NewsActivity;
import com.pridalor.nativ.ui.activities.menu.SettingsActivityV2;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.NavOptionsDialog;
import com.pridalor.nativ.video.CameraHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends VideoRecordingUIFragment {
	
	/**
	 * Voice capture of the current countdown, created when the submission sound's callback fires
	 * and stopped and cleared by either countdown outcome.
	 */
	private VoiceSession voiceSession;
	/**
	 * Keeps uploadRecordedFile from starting a second upload while one is pending; it is set under
	 * the fragment's lock but cleared without it by the countdown outcomes and the upload error
	 * path.
	 */
	boolean uploadInProgress = false;
	/**
	 * Registered in setupView with a broadcast permission, so only senders holding that permission
	 * reach it; unregistered in onDestroy.
	 */
	RefreshReceiver refreshReceiver = new RefreshReceiver();
	/**
	 * Timer of the current countdown, kept so either countdown outcome and onDestroy can cancel it.
	 */
	private Timer countdownTimer;

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onRecordingFileRenew() {
		AppLogger.debug(UploadTags.getRecordingTag(), "onRecordingFileRenew - NOTHING HAPPENS");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
		// A countdown still running must not go on to record and upload for a destroyed screen.
		if(countdownTimer != null)
			countdownTimer.cancel();
	}

	@Override
	public void setupView() {
		super.setupView();
		

		// Listens only for the upload-progress action; RefreshReceiver then filters on its extra.
		IntentFilter filter = new IntentFilter();
		filter.addAction("upload_proc_prog");
		getActivity().registerReceiver(refreshReceiver, filter, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION", null);
		
		StorageUtil.ensureStorageDir();

		// The version name comes from the package manager; any failure leaves the version text
		// empty rather than showing layout text.
		try {
			((TextView) getView().findViewById(R.id.txtVersion)).setText("" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
			if (e != null) {
				AppLogger.errorSafe("MainFragment", e.getMessage());
			}
			((TextView) getView().findViewById(R.id.txtVersion)).setText("");
		}
		
		updateUiMode();
		setupMenuButtons();
		setupReportButton();

		// Inactive users get the not-recording state with the report and stop controls hidden and
		// the notice shown; active users go through the auto-start check.
		boolean userActive = AppSettings.getInstance().isUserActive();
		if(userActive)
			autoStartOnAppStart();
		else{
			updateUiForNotRecording();
			hideRecordingControls();
		}
	}
	
	private void autoStartOnAppStart() {
		// The start flag makes this launch record at once; it is cleared when the delayed step
		// below runs, so later setupView calls take the else branch.
		boolean startApp = AppSettings.getInstance().isStartApp();
		
		if (startApp) {
			startRecording();
			showPrepareOverlay();
			// For 10 seconds the prepare overlay covers the screen while recording starts; only
			// then is the orientation locked, the connectivity listener registered and the
			// controls shown, with the not-recording UI applied if recording did not come up.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateOrientation();
					hidePrepareOverlay();
					registerConnectivityListener();
					AppSettings.getInstance().setStartApp(false);
					if (!isRecording)
						updateUiForNotRecording();
					showRecordingControls();
				}
			}, 10000);
		} else {
			updateUiForNotRecording();
			showRecordingControls();
		}
	}
	
	/**
	 * Shows the prepare overlay. hidePrepareOverlay hides it again.
	 */
	private void showPrepareOverlay() {
		if(this.getView() != null && this.getView().findViewById(R.id.prepareToStartLayout) != null ) {
			this.getView().findViewById(R.id.prepareToStartLayout).setVisibility(View.VISIBLE);
		}
	}
	
	private void hidePrepareOverlay() {
		if(this.getView() != null && this.getView().findViewById(R.id.prepareToStartLayout) != null ) {
			this.getView().findViewById(R.id.prepareToStartLayout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inverse of showRecordingControls: it hides the report and stop controls and shows the notice
	 * text.
	 */
	private void hideRecordingControls() {
		if (this.getView() != null) {
			if (this.getView().findViewById(R.id.report_btn) != null)
				this.getView().findViewById(R.id.report_btn).setVisibility(View.GONE);
			if(this.getView().findViewById(R.id.stopRecordLayout) != null ) 
				this.getView().findViewById(R.id.stopRecordLayout).setVisibility(View.GONE);
			if(this.getView().findViewById(R.id.unauthorized_user_text) != null ) 
				this.getView().findViewById(R.id.unauthorized_user_text).setVisibility(View.VISIBLE);
			// Lets links in the notice title respond to taps.
			TextView tv = this.getView().findViewById(R.id.unauthorized_user_title);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	private void showRecordingControls() {
		if(this.getView() != null) {
			if (this.getView().findViewById(R.id.report_btn) != null)
				this.getView().findViewById(R.id.report_btn).setVisibility(View.VISIBLE);
			if(this.getView().findViewById(R.id.stopRecordLayout) != null ) 
				this.getView().findViewById(R.id.stopRecordLayout).setVisibility(View.VISIBLE);
			if(this.getView().findViewById(R.id.unauthorized_user_text) != null ) 
				this.getView().findViewById(R.id.unauthorized_user_text).setVisibility(View.GONE);
		}
	}
	
	private void updateUiMode() {
		// Mode 1 covers the screen with the splash background fully opaque, mode 2 with black at
		// 80% opacity; any other value hides the overlay view.
		int UIMode = AppSettings.getInstance().getUiMode();
		if (getView() != null) {
			View ui_mode_view = getView().findViewById(R.id.ui_mode_view);
			switch (UIMode) {
				case 1:
					ui_mode_view.setVisibility(View.VISIBLE);
					ui_mode_view.setBackgroundResource(R.drawable.bg_splash);
					ui_mode_view.setAlpha(1f);
					break;
				case 2:
					ui_mode_view.setVisibility(View.VISIBLE);
					ui_mode_view.setBackgroundColor(getResources().getColor(R.color.black));
					ui_mode_view.setAlpha(0.8f);
					break;
				default:
					ui_mode_view.setVisibility(View.GONE);
					break;
			}
		}
	}

	private void setupReportButton() {
		getView().findViewById(R.id.report_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), ReportsActivity.class));
			}
		});
	}

	private void setupMenuButtons() {
		// The drawer header is filled before the listeners are set. Each drawer entry below
		// launches its screen at once and closes the drawer 2 seconds later.
		updateUserInfo();
		final DrawerLayout drawerLayout = getView().findViewById(R.id.drawer_layout);
		getView().findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
		getView().findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				FaqActivity.launchActivity(getActivity(), FaqActivity.class);
			}
		});
		getView().findViewById(R.id.nav_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				// The dialog is told whether each of the two navigation packages is installed,
				// each checked by name through isPackageInstalled.
				new NavOptionsDialog(getActivity(), isPackageInstalled("com.google.android.apps.maps", getActivity().getPackageManager()), isPackageInstalled("com.waze", getActivity().getPackageManager())).show();
			}
		});
		getView().findViewById(R.id.news).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				NewsActivity.launchActivity(getActivity(), NewsActivity.class);
			}
		});
		getView().findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				SettingsActivityV2.launchActivity(getActivity(), SettingsActivityV2.class);
			}
		});
		
				
		getView().findViewById(R.id.change_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 500);
				// Recording stops and the next back camera is stored before the activity swaps in
				// a main fragment, which opens that camera. The drawer closes after only 500 ms here.
				recorder.stopRecording(false);
				recorder.getCameraManager().switchCamera();
				((MainActivity)getActivity()).showMainFragment();
			}
		});
		// The camera switch entry and its divider are shown only when CameraHelper counts more
		// than one back camera.
		getView().findViewById(R.id.change_camera).setVisibility(CameraHelper.countBackCameras() > 1 ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.menu_change_camera_div).setVisibility(CameraHelper.countBackCameras() > 1 ? View.VISIBLE : View.GONE);
		
		getView().findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				BaseActivity.launchActivity(getActivity(), ContactFormActivity.class);
			}
		});
		getView().findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				AboutActivity.launchActivity(getActivity(), AboutActivity.class);
			}
		});
		getView().findViewById(R.id.level_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}, 2000);
				MyLevelActivity.startActivity(getActivity(), MyLevelActivity.class);
			}
		});
	}

	private void updateUserInfo() {
		TextView name = getView().findViewById(R.id.name);
		TextView score = getView().findViewById(R.id.score);
		TextView name_level = getView().findViewById(R.id.level_name);
		ImageView level_view = getView().findViewById(R.id.level_image);
		// Without a stored user name the name view keeps its layout text; the score and level
		// label always get fixed text and the level image a fixed drawable.
		if (AppSettings.getInstance().hasUserName()) {
			name.setText(AppSettings.getInstance().getUser().getName());
		}
		score.setText("\u05e0\u05d9\u05e7\u05d5\u05d3: " + "53");
		name_level.setText("\u05de\u05ea\u05e0\u05d3\u05d1 \u05de\u05ea\u05d7\u05d9\u05dc");
		level_view.setImageResource(R.drawable.baby_level);
	}
	
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Refreshes the upload count only for a refresh_all extra that is true; a missing or
			// false extra is ignored.
			if (intent.hasExtra("refresh_all")) {
				if (intent.getBooleanExtra("refresh_all", false)) {
					refreshUploadIndicator();
				}
			}
		}
	}

	@Override
	protected void startAudioRecording() {
		// A detached fragment has no activity to start location updates with, so the whole report
		// cycle is skipped.
		if(getActivity() == null) return;
		AppLogger.debug(UploadTags.getAudioTag(), "Starting audio recording.");
		LocationTracker.getInstance().startLocationUpdates(getActivity());
		showReportState();
		startReportCountdown();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The upload count and overlay mode are re-read on every resume, so values changed while
		// paused are shown.
		refreshUploadIndicator();
		updateUiMode();
	}
	
	private void uploadRecordedFile() {
		
		// The check and the set share the fragment's lock so two callers cannot both pass; a
		// second call returns at once without scheduling anything.
		synchronized (this) {
			if(uploadInProgress){
				return;
			}
			uploadInProgress = true;	
		}
		AppLogger.debug(UploadTags.getFileUploadTag(), "in RecordReportDialog.sendFile() before handler");
        final Handler handler = new Handler();
        // The upload begins 2 seconds after the call. Only an error path is handed over: on error
        // the orientation is locked again, the flag cleared and recording resumed if it had
        // stopped, all posted to this handler's thread.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
              AppLogger.debug(UploadTags.getAudioTag(), "In RecordReportDialog.init() inside handler");
                      				       				
        	  ReportUploader.upload(getActivity(), new ErrorCallback() {

				@Override
				public void onError() {
                    handler.post(new Runnable(){
    	                @Override
    	                public void run(){
    	                	AppLogger.debug(UploadTags.getAudioTag(), "In RecordReportDialog.init() inside ");
    	            		updateOrientation();
    	            		uploadInProgress = false;
    	                    startRecordingIfNotRecording();
    	            		
    	                }
                    });
				}});
          }
      }, 2000);
}
	private void startReportCountdown() {
		this.selectPreviewSize();
		// The tap handler is cleared so the report layout cannot cancel until the submission
		// sound's callback re-arms it.
		this.getView().findViewById(R.id.reportLayout).setOnClickListener(null);
		
		final ResultCallback resultCallback = new ResultCallback<Boolean>(){

			@Override
			public void onResult(Boolean returnNormal) {
				// Both outcomes end the voice capture first.
				if(voiceSession!=null){
					voiceSession.stop();
					voiceSession = null;
				}
				// On expiry the recording is stopped if running and started again, the timer
				// cancelled, and the upload started 1 second later. A false result, from the
				// cancel tap, restores the report layout, reloads camera sizes and returns to the
				// recording state.
				if (returnNormal) {
					uploadInProgress = false;	
					stopRecordingIfRecording();
					startRecording();
					if(countdownTimer != null)
						countdownTimer.cancel();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							uploadRecordedFile();				
						}
					}, 1000);
				} else {
					if(countdownTimer != null)
						countdownTimer.cancel();
					
					uploadInProgress = false;
					showReportLayout();
					loadSupportedSizes();
					showRecordingState();
				}
			}};
			
		final ErrorCallback errorCallback = new ErrorCallback() {

			@Override
			public void onError() {
				
				//Start recording here...
				voiceSession = new VoiceSession();
				voiceSession.start();

			
				if (voiceSession != null) {
					SoundPlayer.playBeepSound(null);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (voiceSession != null) {
								voiceSession.pause();
							}

						}
					}, SoundPlayer.getSoundDuration());					
				}
				// The cancel tap is armed only while the view exists and recordingState is 2;
				// otherwise no tap can cancel this countdown.
				if(getView() != null && recordingState == 2){
					getView().findViewById(R.id.reportLayout).setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							SoundPlayer.stopSound();
							AppLogger.debug(UploadTags.getFileUploadTag(), "Uplaod cancel clicked!!!");
							resultCallback.onResult(false);
						}
					});
				}
			}
		};
		AppLogger.debug(UploadTags.getAudioTag(), "In RecordReportDialog. before init recording handler");
        final Handler handlerStartAudio = new Handler();
        // The submission sound starts 1 second after the countdown is set up.
        handlerStartAudio.postDelayed(new Runnable() {
          @Override
          public void run() {
              AppLogger.debug(UploadTags.getAudioTag(), "In RecordReportDialog. before init recording action");
              SoundPlayer.playSubmissionSound(errorCallback);
          }
        }, 1000);
        final Handler handler = new Handler();
		 //update counter
		final Timer t = new Timer();
		countdownTimer = t;
		// A one-element array lets the anonymous tasks change the count, which a captured local
		// variable could not.
		final int[] counter = new int[1];
        counter[0]=15;
        t.scheduleAtFixedRate(new TimerTask() {
        	
          @Override
          public void run() {
            handler.post(new Runnable() {
              @Override
              public void run() {
                  counter[0]--;
                  if(counter[0]==0){
                	  resultCallback.onResult(true);
          			  countdownTimer.cancel();          			 
                  }else{
                    if(getView() != null && getView().findViewById(R.id.reportCounterText)!=null) {
                    	AppLogger.debug(UploadTags.getFileUploadTag(), "counter: " + counter[0]);
                    	((TextView) getView().findViewById(R.id.reportCounterText)).setText(String.valueOf(counter[0]));
                    }
                  }
              }
            });
          }
        }, 4000, 1000);

}
	/**
	 * A count of zero or less hides the indicator but keeps its layout space. Without the view
	 * (destroyed before the receiver is unregistered) there is nothing to refresh.
	 */
	private void refreshUploadIndicator() {
		TextView indicator = getView().findViewById(R.id.upload_indicator);
		if (indicator == null)
			return;
		if (PostedReportsManager.getInstance().getSubmittedCount() <= 0) {
			indicator.setVisibility(View.INVISIBLE);//invisible
		} else {
			indicator.setVisibility(View.VISIBLE);//visible
			indicator.setText(String.valueOf(PostedReportsManager.getInstance().getSubmittedCount()));
		}
	}
	private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		// GET_ACTIVITIES only widens what is returned; success alone means the package is
		// installed, and NameNotFoundException means it is not.
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
}
