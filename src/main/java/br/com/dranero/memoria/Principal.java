/*
 * Runs the app's start menu. It builds a full-screen layout and copies the speech and sound
 * toggles from the default shared preferences into the static flags in Sistema. Tapping an entry
 * opens the easy, normal or hard game activity. onCreate attaches a banner ad and starts loading
 * an interstitial, and the mostrouAd flag, shared by onResume and onBackPressed, limits the
 * interstitial to one showing per activity instance. A back press goes first to the interstitial,
 * then to an exit confirmation dialog, or on the first press when no interstitial object exists,
 * to the about dialog. Text-to-speech starts asynchronously, and onInit can hide the speech
 * toggle.
 */
package br.com.dranero.memoria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dranero.memoria.activity.EasyActivity;
import br.com.dranero.memoria.activity.HardActivity;
import br.com.dranero.memoria.activity.NormalActivity;
import br.com.dranero.memoria.util.Util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class Principal extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {

	/**
	 * These are the three menu entries, with layout ids principal_btn_iniciar, principal_btn_sobre
	 * and principal_btn_sair. onClick maps them to the easy, normal and hard activities in that
	 * order.
	 */
	private LinearLayout facil, normal, dificil;
	private ImageView imgLogo, imgTts, imgSom;
	/**
	 * Created in onCreate with this activity as its listener, so onInit runs once the engine is
	 * ready. It is shut down in onDestroy.
	 */
	private TextToSpeech tts;
	private AdView adView;
	/**
	 * Stays null when the interstitial constructor throws in onCreate. onBackPressed treats null
	 * as the signal to take the about-dialog path instead of the ad path.
	 */
	private InterstitialAd mInterstitial;
	/**
	 * Set once the interstitial has been shown, so neither onResume nor onBackPressed shows it a
	 * second time in this activity instance.
	 */
	private boolean mostrouAd = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, because the window rejects
		// feature requests after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.principal);

		// On this screen the hardware volume keys adjust the media stream rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		facil = (LinearLayout) findViewById(R.id.principal_btn_iniciar);
		normal = (LinearLayout) findViewById(R.id.principal_btn_sobre);
		dificil = (LinearLayout) findViewById(R.id.principal_btn_sair);
		imgLogo = (ImageView) findViewById(R.id.principal_img_logo);
		imgTts = (ImageView) findViewById(R.id.principal_img_tts);
		imgSom = (ImageView) findViewById(R.id.principal_img_som);

		facil.setOnClickListener(this);
		normal.setOnClickListener(this);
		dificil.setOnClickListener(this);
		imgLogo.setOnClickListener(this);
		imgTts.setOnClickListener(this);
		imgSom.setOnClickListener(this);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Every creation of this activity resets the stored score to 0 and the level to 1, so each
		// visit to the menu starts a game from the first level.
		preferences.edit().putInt("pontos", 0).commit();
		preferences.edit().putInt("level", 1).commit();

		// Both toggles default to off when they were never saved. Each stored value is copied into
		// the static Sistema flag that other screens read, and the matching icon is chosen.
		boolean ttsAtivo = preferences.getBoolean("tts_ativo", false);
		boolean somAtivo = preferences.getBoolean("som_ativo", false);

		if (ttsAtivo == true) {
			imgTts.setImageResource(R.drawable.tts_on);
			Sistema.ttsAtivo = true;
		} else {
			imgTts.setImageResource(R.drawable.tts_off);
			Sistema.ttsAtivo = false;
		}

		if (somAtivo == true) {
			imgSom.setImageResource(R.drawable.som_on);
			Sistema.somAtivo = true;
		} else {
			imgSom.setImageResource(R.drawable.som_off);
			Sistema.somAtivo = false;
		}

		// Initialization is asynchronous. Until onInit runs, Sistema.ttsAtivo reflects only the
		// saved preference.
		tts = new TextToSpeech(this, this);

		// The banner is created in code at full width and wrapped height, appended to
		// principal_layout_prop, and starts loading at once.
		adView = new AdView(this);
		LinearLayout layoutPrincipal = (LinearLayout) findViewById(R.id.principal_layout_prop);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		layoutPrincipal.addView(adView, params);
		adView.loadAd(new AdRequest.Builder().build());

		mostrouAd = false;

		// Any exception while creating or loading the interstitial is swallowed so the menu still
		// opens. In that case the ad is never loaded, so it is never shown.
		try {
			// Criar o anúncio interstitial.
			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

			// Criar solicitação de anúncio de entrada.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Iniciar o carregamento do anúncio intersticial.
			mInterstitial.loadAd(adRequest);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();// Sempre chame a superclasse primeiro
		// The ad loads asynchronously, so it can only appear on a resume that happens after
		// loading finishes, and only if it has not been shown already.
		if (mInterstitial != null
				&& mInterstitial.isLoaded() == true
				&& mostrouAd == false) {
			mInterstitial.show();
			mostrouAd = true;
		}
	}

	@Override
	protected void onDestroy() {
		// The speech engine is released on every destroy, including recreation, because onCreate
		// always builds a new one.
		tts.shutdown();
		// Only leaving the menu ends the app; a rotation or other recreation keeps it running.
		if (isFinishing()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// This persisted flag is false until the first back press made without an interstitial
		// object. After that it stays true across launches.
		boolean add = preferences.getBoolean("add", false);
		// There are three outcomes. With an interstitial object, a loaded and unshown ad is
		// displayed and this press does not exit; otherwise the exit dialog opens. Without one,
		// the first press ever shows the about dialog and records "add", and every later press
		// opens the exit dialog.
		if (mInterstitial != null) {
			if (mInterstitial.isLoaded() == true && mostrouAd == false) {
				mInterstitial.show();
				mostrouAd = true;
			} else {
				sair();
			}
		} else {
			if (add == true) {
				sair();
			} else {
				preferences.edit().putBoolean("add", true).commit();
				dialogAdd(this);
			}
		}
	}

	/**
	 * Builds a title-less confirmation dialog. Confirming finishes the activity, so onDestroy sees
	 * isFinishing true; the cancel and close buttons only dismiss the dialog.
	 */
	private void sair() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sair);

		Button ok = (Button) dialog.findViewById(R.id.dialog_sair_btn_ok);
		Button cancelar = (Button) dialog.findViewById(R.id.dialog_sair_btn_nao);
		ImageButton fechar = (ImageButton) dialog
				.findViewById(R.id.dialog_sair_btn_Fechar);
		TextView lblTitle = (TextView) dialog
				.findViewById(R.id.dialog_sair_label_Title);

		lblTitle.setText(R.string.principal_sair);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		fechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Shows the about dialog of linked store pages, where each image and its label open the same
	 * page. The market URI goes to the store app; if starting it throws, for example when no app
	 * handles that scheme, the https form of the same page is passed to Util.openBrowser with the
	 * given context.
	 */
	private void dialogAdd(final Context context) {

		final Dialog dialog = new Dialog(this, R.style.SlideDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sobre);

		ImageButton fechar = (ImageButton) dialog
				.findViewById(R.id.dialog_sobre_btn_Fechar);

		ImageView imgPrincesa = (ImageView) dialog
				.findViewById(R.id.dialog_sobre_img_princesa);
		TextView lblPrincesa = (TextView) dialog
				.findViewById(R.id.dialog_sobre_lbl_princesa);

		ImageView imgDranero = (ImageView) dialog
				.findViewById(R.id.dialog_sobre_img_dranero);
		TextView lblDranero = (TextView) dialog
				.findViewById(R.id.dialog_sobre_lbl_dranero);

		ImageView imgAntiFurto = (ImageView) dialog
				.findViewById(R.id.dialog_sobre_img_anti_furto_droid);
		TextView lblAntiFurto = (TextView) dialog
				.findViewById(R.id.dialog_sobre_lbl_anti_furto_droid);

		ImageView imgMonta = (ImageView) dialog
				.findViewById(R.id.dialog_sobre_img_monta);
		TextView lblMonta = (TextView) dialog
				.findViewById(R.id.dialog_sobre_lbl_monta);

		ImageView imgBhaskara = (ImageView) dialog
				.findViewById(R.id.dialog_sobre_img_bhaskara);
		TextView lblBhaskara = (TextView) dialog
				.findViewById(R.id.dialog_sobre_lbl_bhaskara);

		imgBhaskara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.appone");
					// NEW_TASK and MULTIPLE_TASK open the store page in a task of its own.
					// NO_USER_ACTION stops this activity from receiving onUserLeaveHint for the
					// switch.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.appone");
				}
			}
		});

		lblBhaskara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.appone");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.appone");
				}
			}
		});

		imgMonta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.apptwo");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.apptwo");
				}
			}
		});

		lblMonta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.apptwo");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.apptwo");
				}
			}
		});

		imgPrincesa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.appthree");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.appthree");
				}
			}
		});

		lblPrincesa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.appthree");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.appthree");
				}
			}
		});

		imgDranero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.appfour");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.appfour");
				}
			}
		});

		lblDranero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://details?id=com.example.appfour");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/details?id=com.example.appfour");
				}
			}
		});

		imgAntiFurto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Unlike the other pairs, this image and its label open a developer listing
					// instead of a single app page.
					Uri uri = Uri
							.parse("market://developer?id=Example+Developer");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/developer?id=Example+Developer");
				}
			}
		});

		lblAntiFurto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("market://developer?id=Example+Developer");
					startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
				} catch (Exception e) {
					Util.openBrowser(context, "https://play.google.com/store/apps/developer?id=Example+Developer");
				}
			}
		});

		// Closing only dismisses the dialog. The "add" flag was already committed before the
		// dialog opened, so it does not return on later back presses.
		fechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// These are separate ifs, but a view has a single id, so at most one branch runs per
		// click. NO_ANIMATION skips the transition into the game screen.
		if (v.getId() == R.id.principal_btn_iniciar) {
			Intent intent = new Intent(this, EasyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		if (v.getId() == R.id.principal_btn_sobre) {
			Intent intent = new Intent(this, NormalActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		if (v.getId() == R.id.principal_btn_sair) {
			Intent intent = new Intent(this, HardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		if (v.getId() == R.id.principal_img_logo) {
			dialogAdd(this);
		}
		// The static flag, not the icon, holds the current state. Each tap flips the flag, swaps
		// the icon and commits the new value so the next onCreate restores it.
		if (v.getId() == R.id.principal_img_tts) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (Sistema.ttsAtivo) {
				imgTts.setImageResource(R.drawable.tts_off);
				Sistema.ttsAtivo = false;
				preferences.edit().putBoolean("tts_ativo", false).commit();
			} else {
				imgTts.setImageResource(R.drawable.tts_on);
				Sistema.ttsAtivo = true;
				preferences.edit().putBoolean("tts_ativo", true).commit();
			}
		}
		if (v.getId() == R.id.principal_img_som) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// This follows the same pattern as the speech toggle, using the som_ativo key and the
			// sound icons.
			if (Sistema.somAtivo) {
				imgSom.setImageResource(R.drawable.som_off);
				Sistema.somAtivo = false;
				preferences.edit().putBoolean("som_ativo", false).commit();
			} else {
				imgSom.setImageResource(R.drawable.som_on);
				Sistema.somAtivo = true;
				preferences.edit().putBoolean("som_ativo", true).commit();
			}
		}
	}

	@Override
	public void onInit(int status) {
		// Called once the engine has bound. On failure, or when the default locale lacks data or
		// support, speech is turned off for this session and the toggle is hidden so it cannot be
		// turned back on. The saved preference is left unchanged, so the next launch tries again.
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
				Sistema.ttsAtivo = false;
				imgTts.setVisibility(View.INVISIBLE);
			}
		} else {
			Log.e("TTS", "Initilization Failed");
			Sistema.ttsAtivo = false;
			imgTts.setVisibility(View.INVISIBLE);
		}
	}
}
