/*
 * Runs one memory game level of six cards in three pairs, with the three pictures drawn at random
 * from a fixed list of drawables. A click on a card back starts a FlipAnimation, and the flip's
 * end listener either remembers the first card or compares the two faces' tags. A match fades both
 * cards out, adds points and progress, and may show and speak the found animal's name; a mismatch
 * flips both back and takes a point. A background CronometroTask counts seconds and shares the
 * volatile flags and animalEncontrado with the UI thread; it shows the congratulations dialog once
 * all six cards are invisible. Points and level persist in default SharedPreferences under
 * "pontos" and "level", and the continue button saves them and rebuilds the screen for the next
 * level.
 */
package br.com.dranero.memoria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dranero.memoria.R;
import br.com.dranero.memoria.Sistema;
import br.com.dranero.memoria.util.FlipAnimation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class EasyActivity extends Activity implements OnClickListener,
		OnInitListener {

	/**
	 * Each card has a face and a back; clicks are handled only for backs, and the face's tag holds
	 * the drawable id used to detect a pair.
	 */
	private View img1_face;
	private View img1_back;
	private View img2_face;
	private View img2_back;
	private View img3_face;
	private View img3_back;
	private View img4_face;
	private View img4_back;
	private View img5_face;
	private View img5_back;
	private View img6_face;
	private View img6_back;

	/**
	 * Root view of each card, which is animated and set INVISIBLE once its pair is found; terminou
	 * reads these six.
	 */
	private View img1;
	private View img2;
	private View img3;
	private View img4;
	private View img5;
	private View img6;

	/**
	 * The first card of the current attempt, or null when no card is waiting for its partner; all
	 * three fields are cleared together after the second card is judged.
	 */
	private View carta_Virada;
	private View carta_Virada_face;
	private View carta_Virada_back;

	private TextView lblPontos;
	private TextView lblTempo;
	private TextView lblFase;

	private ProgressBar barTempo;

	/**
	 * Set by the UI thread when a match's fade ends; the task's inner counting loop stops on it
	 * and restarts the count from zero.
	 */
	private volatile boolean acertou = false;

	private AudioManager audioManager;

	private Dialog dialog;
	private Dialog dialogParabens;

	/**
	 * Ends the task's outer loop; set on destroy, or when a level ends while the task is not
	 * active.
	 */
	private volatile boolean sair = false;
	/**
	 * Gates onClick: false while a second card is being judged, and set true when the sound has
	 * loaded, a flip settles or a match starts fading.
	 */
	private boolean liberado = false;
	/**
	 * While true, the task spins in place and the seconds count does not advance.
	 */
	private volatile boolean pause = false;
	private boolean taskAtiva = false;

	/**
	 * Total seconds shown in the congratulations dialog; startProxFase does not reset it, so it
	 * keeps growing across levels played in this activity instance.
	 */
	private int tempo = 0;

	private Activity activity;
	private Context context;
	private CronometroTask task;
	/**
	 * Name of the last matched animal; a non-empty value makes the match show a dialog and makes
	 * the task wait two seconds before closing it and clearing this back to empty.
	 */
	private String animalEncontrado = "";

	private AdView adView;

	// Text to speech
	private TextToSpeech tts;
	// Som
	private SoundPool soundPool;
	/**
	 * Holds the id returned by SoundPool.load and passes it to play and stop; it stays 0 when
	 * sound is off, so the stop calls are skipped.
	 */
	private int streamAtual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.fase_easy);

		// Volume keys then adjust the music stream, which the SoundPool also plays on.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// init must come first, since carrega writes into the views it finds.
		init();

		carrega();

		// Set before the task starts, because the task and the flip listeners reach the UI through
		// these fields.
		activity = this;
		context = this;

		tts = new TextToSpeech(this, this);
		// Only one task is started per activity; startProxFase reuses it for later levels by
		// clearing pause.
		task = new CronometroTask();
		task.execute();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Freezes the seconds count while the activity is in the background.
		pause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (dialogParabens != null && dialogParabens.isShowing()) {
			// Its continue button starts the next level; until then the task stays held by pause.
		} else if (terminou()) {
			pause = false;
			startProxFase();
		} else {
			pause = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		sair = true;
		// The task may wait on pause or sleep; it must end, since tasks run one after another.
		pause = false;
		// Cancelling with interruption breaks a Thread.sleep in the task, which ends
		// doInBackground through its catch.
		task.cancel(true);
		if (streamAtual > 0) {
			soundPool.stop(streamAtual);
		}
		soundPool.release();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (streamAtual > 0) {
			soundPool.stop(streamAtual);
		}

		// Leaving with back resets progress, so the next game starts at level 1 with zero points.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		sp.edit().putInt("pontos", 0).commit();
		sp.edit().putInt("level", 1).commit();

		super.onBackPressed();
	}

	/**
	 * Looks up this layout's views and listens on both faces and backs; it must run again after
	 * each setContentView, since that replaces every view.
	 */
	private void init() {
		img1_face = this.findViewById(R.id.fase_img1_face);
		img1_back = this.findViewById(R.id.fase_img1_back);

		img2_face = this.findViewById(R.id.fase_img2_face);
		img2_back = this.findViewById(R.id.fase_img2_back);

		img3_face = this.findViewById(R.id.fase_img3_face);
		img3_back = this.findViewById(R.id.fase_img3_back);

		img4_face = this.findViewById(R.id.fase_img4_face);
		img4_back = this.findViewById(R.id.fase_img4_back);

		img5_face = this.findViewById(R.id.fase_img5_face);
		img5_back = this.findViewById(R.id.fase_img5_back);

		img6_face = this.findViewById(R.id.fase_img6_face);
		img6_back = this.findViewById(R.id.fase_img6_back);

		img1 = this.findViewById(R.id.fase_img1);
		img2 = this.findViewById(R.id.fase_img2);
		img3 = this.findViewById(R.id.fase_img3);
		img4 = this.findViewById(R.id.fase_img4);
		img5 = this.findViewById(R.id.fase_img5);
		img6 = this.findViewById(R.id.fase_img6);

		lblPontos = (TextView) this.findViewById(R.id.fase_lbl_pontos);
		lblTempo = (TextView) this.findViewById(R.id.fase_lbl_tempo);
		lblFase = (TextView) this.findViewById(R.id.fase_lbl_fase);

		barTempo = (ProgressBar) this.findViewById(R.id.fase_gauge_tempo);

		img1_face.setOnClickListener(this);
		img1_back.setOnClickListener(this);

		img2_face.setOnClickListener(this);
		img2_back.setOnClickListener(this);

		img3_face.setOnClickListener(this);
		img3_back.setOnClickListener(this);

		img4_face.setOnClickListener(this);
		img4_back.setOnClickListener(this);

		img5_face.setOnClickListener(this);
		img5_back.setOnClickListener(this);

		img6_face.setOnClickListener(this);
		img6_back.setOnClickListener(this);
	}

	/**
	 * From 43 drawables, the first three after the shuffle become the pairs: if the shuffle starts
	 * with A, B, C, then casas is A, A, B, B, C, C, and that list is shuffled again over the six
	 * slots.
	 */
	private void carrega() {
		ArrayList<Integer> imagens = new ArrayList<Integer>();

		imagens.add(R.drawable.cat_frame);
		imagens.add(R.drawable.coruja_frame);
		imagens.add(R.drawable.duck_frame);
		imagens.add(R.drawable.chicken_frame);
		imagens.add(R.drawable.foca_frame);
		imagens.add(R.drawable.monkey_frame);
		imagens.add(R.drawable.cavalo_frame);
		imagens.add(R.drawable.cobra_frame);
		imagens.add(R.drawable.elefante_frame);
		imagens.add(R.drawable.bird_frame);
		imagens.add(R.drawable.lion_frame);
		imagens.add(R.drawable.ovelha_frame);
		imagens.add(R.drawable.papagaio_frame);
		imagens.add(R.drawable.vaca_frame);
		imagens.add(R.drawable.tigre_frame);
		imagens.add(R.drawable.peru_frame);
		imagens.add(R.drawable.pinto_frame);
		imagens.add(R.drawable.sapo_frame);
		imagens.add(R.drawable.alga_viva_frame);
		imagens.add(R.drawable.baleia_frame);
		imagens.add(R.drawable.borboleta_frame);
		imagens.add(R.drawable.cachorro_1_frame);
		imagens.add(R.drawable.carangueijo_frame);
		imagens.add(R.drawable.elefante_1_frame);
		imagens.add(R.drawable.estrela_do_mar_frame);
		imagens.add(R.drawable.gamba_frame);
		imagens.add(R.drawable.gato_1_frame);
		imagens.add(R.drawable.girafa_frame);
		imagens.add(R.drawable.golfinho_frame);
		imagens.add(R.drawable.hipopotamo_frame);
		imagens.add(R.drawable.lagosta_frame);
		imagens.add(R.drawable.leao_1_frame);
		imagens.add(R.drawable.leao_marinho_frame);
		imagens.add(R.drawable.macaco_1_frame);
		imagens.add(R.drawable.peixe_frame);
		imagens.add(R.drawable.piranha_frame);
		imagens.add(R.drawable.polvo_1_frame);
		imagens.add(R.drawable.polvo_frame);
		imagens.add(R.drawable.rinoceronte_frame);
		imagens.add(R.drawable.siri_frame);
		imagens.add(R.drawable.tartaruga_frame);
		imagens.add(R.drawable.tubarao_frame);
		imagens.add(R.drawable.unicornio_frame);

		// Shuffle the list
		Collections.shuffle(imagens);

		ArrayList<Integer> casas = new ArrayList<Integer>();
		casas.add(imagens.get(0));
		casas.add(imagens.get(0));
		casas.add(imagens.get(1));
		casas.add(imagens.get(1));
		casas.add(imagens.get(2));
		casas.add(imagens.get(2));

		// Shuffle the list
		Collections.shuffle(casas);

		// The tag stores the same Integer drawable id, so the match check compares ids instead of
		// images.
		img1_face.setBackgroundResource(casas.get(0));
		img1_face.setTag(casas.get(0));
		img2_face.setBackgroundResource(casas.get(1));
		img2_face.setTag(casas.get(1));
		img3_face.setBackgroundResource(casas.get(2));
		img3_face.setTag(casas.get(2));
		img4_face.setBackgroundResource(casas.get(3));
		img4_face.setTag(casas.get(3));
		img5_face.setBackgroundResource(casas.get(4));
		img5_face.setTag(casas.get(4));
		img6_face.setBackgroundResource(casas.get(5));
		img6_face.setTag(casas.get(5));

		// Lê os pontos e o level atual
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		int pontos = sp.getInt("pontos", 0);
		int fase = sp.getInt("level", 1);

		lblPontos.setText(String.valueOf(pontos));
		lblTempo.setText("0");
		lblFase.setText(String.valueOf(fase));

		// One step per pair, so three matches fill the bar.
		barTempo.setMax(3);
		barTempo.setProgress(0);

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		// With sound off, clicks are allowed at once; otherwise they wait for onLoadComplete.
		if (Sistema.somAtivo) {
			streamAtual = soundPool.load(this, R.raw.magic, 1);
		} else {
			liberado = true;
		}

		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Sets liberado whatever the load status is.
				liberado = true;
			}
		});

		// Create an ad.
		adView = new AdView(this);

		// Layout principal da fase, onde o anúncio é inserido
		LinearLayout layoutPrincipal = (LinearLayout) findViewById(R.id.fase_layout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");

		layoutPrincipal.addView(adView, params);
		// Inicio o carregamento do Ad criado
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Unboxes the face's Integer tag, so a view without one throws.
	 */
	private static int getImageResource(View iv) {
		return (Integer) iv.getTag();
	}

	@Override
	public void onClick(View v) {

		// Clicks that arrive while a pair is being judged are dropped.
		if (liberado) {

			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (v.getId() == R.id.fase_img1_back) {
				// muda false marks a player's flip, which is judged when its animation ends.
				flipCard(img1, img1_face, img1_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1f);
				}
			}

			if (v.getId() == R.id.fase_img2_back) {
				flipCard(img2, img2_face, img2_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1f);
				}
			}

			if (v.getId() == R.id.fase_img3_back) {
				flipCard(img3, img3_face, img3_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1f);
				}
			}

			if (v.getId() == R.id.fase_img4_back) {
				flipCard(img4, img4_face, img4_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1f);
				}
			}

			if (v.getId() == R.id.fase_img5_back) {
				flipCard(img5, img5_face, img5_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1f);
				}
			}

			if (v.getId() == R.id.fase_img6_back) {
				flipCard(img6, img6_face, img6_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1f);
				}
			}

		}
	}

	/**
	 * Flips one card; muda true is a flip back after a mismatch, which only unlocks clicks, while
	 * muda false feeds the pair logic in onAnimationEnd.
	 */
	private void flipCard(final View rootLayout, final View cardFace,
			final View cardBack, final boolean muda) {
		FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

		flipAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!muda) {
					// No card is waiting, so this one becomes the first of the pair and clicks are
					// unlocked for the second.
					if (carta_Virada == null) {
						carta_Virada_face = cardFace;
						carta_Virada_back = cardBack;
						carta_Virada = rootLayout;

						liberado = true;
					} else {
						// Same drawable id on both faces means a pair.
						if (getImageResource(carta_Virada_face) == getImageResource(cardFace)) {

							Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);

							fadeOut.setInterpolator(new AccelerateInterpolator());
							// The fade starts half a second after it is launched and lasts 200 ms,
							// so both faces are visible for a moment.
							fadeOut.setStartOffset(500);
							fadeOut.setDuration(200);
							fadeOut.setRepeatCount(0);

							// Copied because the carta_Virada fields are set to null below, long
							// before the fade ends.
							final View v1 = carta_Virada;
							final View v2 = rootLayout;

							animalEncontrado = Sistema.r_Texto(carta_Virada_face,
									activity);

							// The same Animation instance drives both cards, so a single end
							// callback handles the pair.
							carta_Virada.startAnimation(fadeOut);
							rootLayout.startAnimation(fadeOut);
							liberado = true;

							fadeOut.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									v1.setVisibility(View.INVISIBLE);
									v2.setVisibility(View.INVISIBLE);

									// Scoring reads the seconds label: a match found at 7 seconds
									// adds 10 points, one at 12 seconds adds 5.
									if (Integer.parseInt(lblTempo.getText()
											.toString()) < 10) {
										lblPontos
												.setText(String.valueOf(Integer
														.parseInt(lblPontos
																.getText()
																.toString()) + 10));
									} else {
										lblPontos
												.setText(String.valueOf(Integer
														.parseInt(lblPontos
																.getText()
																.toString()) + 5));
									}

									barTempo.setProgress(barTempo.getProgress() + 1);

									// Tells the task to end this attempt and restart its count
									// from zero.
									acertou = true;

									// The dialog is shown only while the task runs, because the
									// task is what dismisses it after two seconds.
									if (taskAtiva
											&& !animalEncontrado
													.equalsIgnoreCase("")) {
										if (Sistema.ttsAtivo)
											speakOut("Você encontrou "
													+ animalEncontrado);
										dialog = new Dialog(context);

										dialog.setCancelable(false);

										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setContentView(R.layout.dialog_progress);

										TextView textView = (TextView) dialog
												.findViewById(R.id.dialog_progress_mensagem);
										textView.setText(animalEncontrado);

										dialog.show();
									}

									// If the task has stopped, this end-of-level check is the one
									// that shows the congratulations dialog.
									if (!taskAtiva && terminou()) {
										sair = true;
										parabens();
									}
								}

							});

						} else {
							// Both cards go back face down; each return flip unlocks clicks when
							// it ends.
							flipCard(rootLayout, cardFace, cardBack, true);
							flipCard(carta_Virada, carta_Virada_face,
									carta_Virada_back, true);

							// A mismatch costs one point but never goes below zero: a score of 0
							// stays 0.
							if (Integer.parseInt(lblPontos.getText()
									.toString()) > 0)
								lblPontos.setText(String.valueOf(Integer
										.parseInt(lblPontos.getText()
												.toString()) - 1));
						}
						// Runs after both a match and a mismatch, so the next click starts a new
						// pair.
						carta_Virada = null;
						carta_Virada_back = null;
						carta_Virada_face = null;
					}
				} else {
					liberado = true;
				}
			}
		});

		// Only the second card of a pair locks input until it has been judged.
		if (carta_Virada != null)
			liberado = false;

		// The flip direction is chosen from the face's visibility.
		if (cardFace.getVisibility() == View.GONE) {
			flipAnimation.reverse();
		}
		rootLayout.startAnimation(flipAnimation);

	}

	private void speakOut(String text) {

		// Empty text speaks a fixed English message; QUEUE_FLUSH drops anything still queued.
		if (text.length() == 0) {
			tts.speak("You haven't typed text", TextToSpeech.QUEUE_FLUSH, null);
		} else {

			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}

	}

	/**
	 * True only when every card root is INVISIBLE, which only happens in a match's fade-end
	 * listener.
	 */
	private boolean terminou() {
		if (img1.getVisibility() == View.INVISIBLE
				&& img2.getVisibility() == View.INVISIBLE
				&& img3.getVisibility() == View.INVISIBLE
				&& img4.getVisibility() == View.INVISIBLE
				&& img5.getVisibility() == View.INVISIBLE
				&& img6.getVisibility() == View.INVISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the end-of-level dialog; it is kept in dialogParabens so onResume can tell it is open,
	 * and because it cannot be cancelled, the continue button is the only way forward.
	 */
	private void parabens() {
		final Dialog dialog = new Dialog(this, R.style.FullScreenDialogTheme);
		dialogParabens = dialog;

		// Le a janela
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.parabens);
		dialog.setCancelable(false);

		TextView lblLevel = (TextView) dialog
				.findViewById(R.id.parabens_lbl_level);
		TextView lblPonto = (TextView) dialog
				.findViewById(R.id.parabens_lbl_pontos);
		TextView lbltempo = (TextView) dialog
				.findViewById(R.id.parabens_lbl_tempo);
		Button btnContinuar = (Button) dialog
				.findViewById(R.id.parabens_btn_continuar);

		// Level, points and time are copied from the current labels and the tempo total.
		lblLevel.setText("Level " + lblFase.getText().toString() + " "
				+ getResources().getString(R.string.completado));

		lblPonto.setText(getResources().getString(R.string.pontos) + " "
				+ lblPontos.getText().toString());

		lbltempo.setText(getResources().getString(R.string.tempo) + " "
				+ tempo + " " + getResources().getString(R.string.segundos));

		btnContinuar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
				startProxFase();
			}
		});

		dialog.show();
	}

	/**
	 * Ends the current level and builds the next one in the same activity.
	 */
	private void startProxFase() {

		if (streamAtual > 0) {
			soundPool.stop(streamAtual);
		}
		// The old pool is released because carrega creates a new one.
		soundPool.release();

		// Points and level are read back from the labels, so they must hold plain integers.
		int pontos = Integer.parseInt(lblPontos.getText().toString());
		int fase = Integer.parseInt(lblFase.getText().toString()) + 1;

		// Salva os pontos e o proximo nivel
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		sp.edit().putInt("pontos", pontos).commit();
		sp.edit().putInt("level", fase).commit();

		// A fresh layout restores every card to visible, and init and carrega then rebind and deal
		// it.
		setContentView(R.layout.fase_easy);

		init();

		carrega();

		activity = this;
		context = this;

		// The TTS engine is replaced, and onInit sets its language again.
		tts.shutdown();
		tts = new TextToSpeech(this, this);

		// Releases the task, which was left spinning on pause when it showed parabens.
		pause = false;
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			// Uses the device's default locale; failures are only logged, and speakOut is still
			// called later.
			int result = tts.setLanguage(Locale.getDefault());

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
			}

		} else {
			Log.e("TTS", "Initilization Failed");
		}

	}

	/**
	 * Counts seconds per pair attempt in j and in total in tempo, and watches for the level's end.
	 */
	private class CronometroTask extends AsyncTask<Void, Void, Boolean> {

		private int j = 0;

		public CronometroTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				while (!sair) {
					taskAtiva = true;

					// After a match with a name, waits two seconds, then closes the dialog and
					// clears the name on the UI thread.
					if (!animalEncontrado.equalsIgnoreCase("")) {
						Thread.sleep(2000);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (dialog != null && dialog.isShowing())
									dialog.dismiss();
								dialog = null;
								animalEncontrado = "";
							}
						});
					}

					j = 0;
					// Spins without sleeping until pause clears.
					while (pause) {
						continue;
					}

					acertou = false;
					// Counts one second per pass until a match sets acertou.
					while (acertou != true) {

						while (pause) {
							continue;
						}

						activity.runOnUiThread(new Runnable() {
							public void run() {
								lblTempo.setText(String.valueOf(j));
							}
						});

						// When all cards are gone, the task pauses itself, shows the dialog and
						// leaves the inner loop; the outer loop then waits on pause until
						// startProxFase clears it.
						if (terminou()) {
							pause = true;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									parabens();
								}
							});
							break;
						}

						while (pause) {
							continue;
						}
						// An interrupt here from cancel jumps to the catch, which skips resetting
						// taskAtiva.
						Thread.sleep(1000);
						++j;
						tempo = tempo + 1;
					}
				}
				// Reached only when sair ends the outer loop.
				taskAtiva = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return true;
		}
	}
}
