/*
 * Runs one level of a card-matching memory game: twelve face-down cards hold six random animal
 * pictures in pairs, and the player turns two at a time looking for equal ones. onCreate and
 * startProxFase build a level with init, which finds the views and wires clicks, and then carrega,
 * which deals pictures, reads the saved score and level, and loads the sound and ad. Clicks go
 * through onClick to flipCard, whose animation callbacks compare the pair, hide matched cards and
 * update score and progress. A background CronometroTask counts seconds since the last match,
 * closes the found-animal dialog and opens the congratulation dialog, sharing the volatile flags
 * pause, acertou and sair with the UI thread. Score and level pass between levels through the
 * default SharedPreferences keys "pontos" and "level".
 */
package br.com.dranero.memoria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import java.util.List;
import java.util.Locale;

public class NormalActivity extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {

	private AudioManager audioManager;
	private SoundPool soundPool;
	/**
	 * Holds the id returned by soundPool.load for the flip sound, which onClick passes to play; it
	 * stays 0 when sound is off at the first load, so the stop calls guarded by > 0 are skipped.
	 */
	private int streamAtual;
	/**
	 * acertou is set by a match and ends the timer's inner loop; sair ends its outer loop. Both
	 * are written on the UI thread and read by CronometroTask, and volatile makes those writes
	 * visible to it.
	 */
	private volatile boolean acertou = false, sair = false;
	/**
	 * Gate for card clicks: onClick ignores taps while false. It turns true once the sound has
	 * loaded, or at once when sound is off, and flipCard lowers and raises it around the
	 * comparison of a second card.
	 */
	private boolean liberado = false;
	/**
	 * Set by onPause and by the timer on completion; while true the timer spins in its empty wait
	 * loops instead of counting.
	 */
	private volatile boolean pause = false;
	/**
	 * True while CronometroTask's loop runs; the match handler uses it to choose between showing
	 * the found-animal dialog and opening the congratulation dialog itself.
	 */
	private boolean taskAtiva = false;

	/**
	 * Seconds counted across all pairs and shown in the congratulation dialog; nothing in this
	 * class resets it, so it keeps counting through later levels of the same activity.
	 */
	private int tempo = 0;

	private TextToSpeech tts;
	private Activity activity;
	private Context context;
	/**
	 * Name of the last matched animal, set when a pair is found; a non-empty value makes the timer
	 * wait two seconds, close the dialog and clear it back to empty.
	 */
	private String animalEncontrado = "";
	private Dialog dialog;
	/**
	 * Level-complete dialog kept in a field so onResume can tell it is still showing.
	 */
	private Dialog dialogParabens;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so the no-title request comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.fase_normal);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// init must run before carrega, which writes into the views init looks up.
		this.init();
		this.carrega();
		this.activity = this;
		this.context = this;
		tts = new TextToSpeech(this, this);
		// Starts the timer loop; it runs until onDestroy sets sair and cancels it.
		this.task = new CronometroTask();
		this.task.execute();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Holds the timer in its wait loops while the activity isn't in the foreground.
		pause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (dialogParabens != null && dialogParabens.isShowing()) {
			// Its continue button starts the next level; until then the task stays held by pause.
		} else if (this.terminou()) {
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
		// cancel(true) interrupts the worker thread, so a pending Thread.sleep throws
		// InterruptedException and doInBackground returns.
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
		// Leaving mid-game resets the saved score to 0 and level to 1, so the next start begins
		// from the first level; each put is committed separately.
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		p.edit().putInt("pontos", 0).commit();
		p.edit().putInt("level", 1).commit();
		super.onBackPressed();
	}

	/**
	 * Root view of each card; it is animated as a whole and set INVISIBLE when its pair is
	 * matched, which terminou tests.
	 */
	private View img1, img2, img3, img4, img5, img6, img7, img8, img9, img10, img11, img12;

	/**
	 * Picture side of each card; its tag carries the drawable id used to compare cards.
	 */
	private View img1_face, img2_face, img3_face, img4_face, img5_face, img6_face, img7_face, img8_face, img9_face, img10_face,
			img11_face, img12_face;

	/**
	 * Covered side of each card; only clicks on these views turn a card in onClick.
	 */
	private View img1_back, img2_back, img3_back, img4_back, img5_back, img6_back, img7_back, img8_back, img9_back, img10_back,
			img11_back, img12_back;

	/**
	 * The first card of the pair under play, or null when none is turned; flipCard fills and
	 * clears these three together.
	 */
	private View carta_Virada, carta_Virada_face, carta_Virada_back;

	/**
	 * The labels also act as state: scoring and startProxFase parse their text back into ints.
	 */
	private TextView lblPontos, lblTempo, lblFase;
	/**
	 * One step per matched pair; carrega sets the maximum to 6, the number of pairs.
	 */
	private ProgressBar barTempo;

	/**
	 * Looks up each card's three views and the labels in the current content view and routes
	 * clicks on both card sides to onClick. startProxFase calls it again after setContentView,
	 * since the old references belong to the replaced layout.
	 */
	private void init() {

		this.img1_face = this.findViewById(R.id.fase_normal_img1_face);
		this.img1_back = this.findViewById(R.id.fase_normal_img1_back);

		this.img2_face = this.findViewById(R.id.fase_normal_img2_face);
		this.img2_back = this.findViewById(R.id.fase_normal_img2_back);

		this.img3_face = this.findViewById(R.id.fase_normal_img3_face);
		this.img3_back = this.findViewById(R.id.fase_normal_img3_back);

		this.img4_face = this.findViewById(R.id.fase_normal_img4_face);
		this.img4_back = this.findViewById(R.id.fase_normal_img4_back);

		this.img5_face = this.findViewById(R.id.fase_normal_img5_face);
		this.img5_back = this.findViewById(R.id.fase_normal_img5_back);

		this.img6_face = this.findViewById(R.id.fase_normal_img6_face);
		this.img6_back = this.findViewById(R.id.fase_normal_img6_back);

		this.img7_face = this.findViewById(R.id.fase_normal_img7_face);
		this.img7_back = this.findViewById(R.id.fase_normal_img7_back);

		this.img8_face = this.findViewById(R.id.fase_normal_img8_face);
		this.img8_back = this.findViewById(R.id.fase_normal_img8_back);

		this.img9_face = this.findViewById(R.id.fase_normal_img9_face);
		this.img9_back = this.findViewById(R.id.fase_normal_img9_back);

		this.img10_face = this.findViewById(R.id.fase_normal_img10_face);
		this.img10_back = this.findViewById(R.id.fase_normal_img10_back);

		this.img11_face = this.findViewById(R.id.fase_normal_img11_face);
		this.img11_back = this.findViewById(R.id.fase_normal_img11_back);

		this.img12_face = this.findViewById(R.id.fase_normal_img12_face);
		this.img12_back = this.findViewById(R.id.fase_normal_img12_back);

		this.img1 = this.findViewById(R.id.fase_normal_img1);
		this.img2 = this.findViewById(R.id.fase_normal_img2);
		this.img3 = this.findViewById(R.id.fase_normal_img3);
		this.img4 = this.findViewById(R.id.fase_normal_img4);
		this.img5 = this.findViewById(R.id.fase_normal_img5);
		this.img6 = this.findViewById(R.id.fase_normal_img6);
		this.img7 = this.findViewById(R.id.fase_normal_img7);
		this.img8 = this.findViewById(R.id.fase_normal_img8);
		this.img9 = this.findViewById(R.id.fase_normal_img9);
		this.img10 = this.findViewById(R.id.fase_normal_img10);
		this.img11 = this.findViewById(R.id.fase_normal_img11);
		this.img12 = this.findViewById(R.id.fase_normal_img12);

		this.lblPontos = (TextView) this.findViewById(R.id.fase_normal_lbl_pontos);
		this.lblTempo = (TextView) this.findViewById(R.id.fase_normal_lbl_tempo);
		this.lblFase = (TextView) this.findViewById(R.id.fase_normal_lbl_fase);
		this.barTempo = (ProgressBar) this.findViewById(R.id.fase_normal_gauge_tempo);

		// Face views also get the listener, but onClick acts only on back ids, so a tap on a card
		// already showing its picture does nothing.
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

		img7_face.setOnClickListener(this);
		img7_back.setOnClickListener(this);

		img8_face.setOnClickListener(this);
		img8_back.setOnClickListener(this);

		img9_face.setOnClickListener(this);
		img9_back.setOnClickListener(this);

		img10_face.setOnClickListener(this);
		img10_back.setOnClickListener(this);

		img11_face.setOnClickListener(this);
		img11_back.setOnClickListener(this);

		img12_face.setOnClickListener(this);
		img12_back.setOnClickListener(this);
	}

	private AdView adView;

	/**
	 * Deals a new level: picks six pictures, doubles and shuffles them over the twelve faces,
	 * refreshes the labels from saved prefs, creates a new SoundPool and adds an ad banner.
	 */
	private void carrega() {
		final List<Integer> animais = new ArrayList<Integer>();

		animais.add(R.drawable.cat_frame);
		animais.add(R.drawable.coruja_frame);
		animais.add(R.drawable.duck_frame);
		animais.add(R.drawable.chicken_frame);
		animais.add(R.drawable.foca_frame);
		animais.add(R.drawable.monkey_frame);
		animais.add(R.drawable.cavalo_frame);
		animais.add(R.drawable.cobra_frame);
		animais.add(R.drawable.elefante_frame);
		animais.add(R.drawable.bird_frame);
		animais.add(R.drawable.lion_frame);
		animais.add(R.drawable.ovelha_frame);
		animais.add(R.drawable.papagaio_frame);
		animais.add(R.drawable.vaca_frame);
		animais.add(R.drawable.tigre_frame);
		animais.add(R.drawable.peru_frame);
		animais.add(R.drawable.pinto_frame);
		animais.add(R.drawable.sapo_frame);
		animais.add(R.drawable.alga_viva_frame);
		animais.add(R.drawable.baleia_frame);
		animais.add(R.drawable.borboleta_frame);
		animais.add(R.drawable.cachorro_1_frame);
		animais.add(R.drawable.carangueijo_frame);
		animais.add(R.drawable.elefante_1_frame);
		animais.add(R.drawable.estrela_do_mar_frame);
		animais.add(R.drawable.gamba_frame);
		animais.add(R.drawable.gato_1_frame);
		animais.add(R.drawable.girafa_frame);
		animais.add(R.drawable.golfinho_frame);
		animais.add(R.drawable.hipopotamo_frame);
		animais.add(R.drawable.lagosta_frame);
		animais.add(R.drawable.leao_1_frame);
		animais.add(R.drawable.leao_marinho_frame);
		animais.add(R.drawable.macaco_1_frame);
		animais.add(R.drawable.peixe_frame);
		animais.add(R.drawable.piranha_frame);
		animais.add(R.drawable.polvo_1_frame);
		animais.add(R.drawable.polvo_frame);
		animais.add(R.drawable.rinoceronte_frame);
		animais.add(R.drawable.siri_frame);
		animais.add(R.drawable.tartaruga_frame);
		animais.add(R.drawable.tubarao_frame);
		animais.add(R.drawable.unicornio_frame);

		// After shuffling the 43 ids, the first six give the pairs; each is added twice, so each
		// chosen picture appears on exactly two cards.
		Collections.shuffle(animais);
		final List<Integer> animais_selecionados = new ArrayList<Integer>();
		animais_selecionados.add(animais.get(0));
		animais_selecionados.add(animais.get(0));
		animais_selecionados.add(animais.get(1));
		animais_selecionados.add(animais.get(1));
		animais_selecionados.add(animais.get(2));
		animais_selecionados.add(animais.get(2));
		animais_selecionados.add(animais.get(3));
		animais_selecionados.add(animais.get(3));
		animais_selecionados.add(animais.get(4));
		animais_selecionados.add(animais.get(4));
		animais_selecionados.add(animais.get(5));
		animais_selecionados.add(animais.get(5));
		// The second shuffle spreads the pairs over the grid, so for example card 1 and card 7 may
		// end up with the same picture.
		Collections.shuffle(animais_selecionados);

		// The tag repeats the background id so getImageResource can compare cards without reading
		// the drawable.
		this.img1_face.setBackgroundResource(animais_selecionados.get(0));
		this.img1_face.setTag(animais_selecionados.get(0));

		this.img2_face.setBackgroundResource(animais_selecionados.get(1));
		this.img2_face.setTag(animais_selecionados.get(1));

		this.img3_face.setBackgroundResource(animais_selecionados.get(2));
		this.img3_face.setTag(animais_selecionados.get(2));

		this.img4_face.setBackgroundResource(animais_selecionados.get(3));
		this.img4_face.setTag(animais_selecionados.get(3));

		this.img5_face.setBackgroundResource(animais_selecionados.get(4));
		this.img5_face.setTag(animais_selecionados.get(4));

		this.img6_face.setBackgroundResource(animais_selecionados.get(5));
		this.img6_face.setTag(animais_selecionados.get(5));

		this.img7_face.setBackgroundResource(animais_selecionados.get(6));
		this.img7_face.setTag(animais_selecionados.get(6));

		this.img8_face.setBackgroundResource(animais_selecionados.get(7));
		this.img8_face.setTag(animais_selecionados.get(7));

		this.img9_face.setBackgroundResource(animais_selecionados.get(8));
		this.img9_face.setTag(animais_selecionados.get(8));

		this.img10_face.setBackgroundResource(animais_selecionados.get(9));
		this.img10_face.setTag(animais_selecionados.get(9));

		this.img11_face.setBackgroundResource(animais_selecionados.get(10));
		this.img11_face.setTag(animais_selecionados.get(10));

		this.img12_face.setBackgroundResource(animais_selecionados.get(11));
		this.img12_face.setTag(animais_selecionados.get(11));

		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults 0 points and level 1 apply when nothing is saved yet.
		int score = p.getInt("pontos", 0);
		int level = p.getInt("level", 1);

		this.lblPontos.setText(String.valueOf(score));
		this.lblTempo.setText("0");
		this.lblFase.setText(String.valueOf(level));

		barTempo.setMax(6);
		barTempo.setProgress(0);

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// A fresh pool per level, since startProxFase releases the previous one.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		// With sound on, clicks stay blocked until the load listener reports the sample ready;
		// with sound off nothing is loaded and clicks are allowed at once.
		if (Sistema.somAtivo) {
			streamAtual = soundPool.load(this, R.raw.magic, 1);
		} else {
			liberado = true;
		}

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				liberado = true;
			}
		});
		// Create an ad.
		this.adView = new AdView(this);
		// The banner is added to this layout each time carrega runs, full width and wrap-content
		// height.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.fase_normal_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.adView.setAdSize(AdSize.BANNER);
		this.adView.setAdUnitId("YOUR_AD_UNIT_ID");
		layout.addView(adView, params);
		
		// Initiate a generic request to load it with an ad.
		AdRequest adReq = new AdRequest.Builder().build();
		this.adView.loadAd(adReq);
	}

	/**
	 * Reads the drawable id that carrega stored as the face's tag; the cast unboxes it to int, so
	 * callers compare values with ==.
	 */
	private static int getImageResource(final View iv) {
		return (Integer) iv.getTag();
	}

	@Override
	public void onClick(final View v) {

		// Taps are dropped while liberado is false, which covers sound loading and a pair
		// comparison in progress.
		if (liberado) {
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Each block matches one card's back id, flips that card with muda false, meaning a
			// player move to be judged, and plays the flip sound if enabled.
			if (v.getId() == R.id.fase_normal_img1_back) {
				flipCard(img1, img1_face, img1_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img2_back) {
				flipCard(img2, img2_face, img2_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img3_back) {
				flipCard(img3, img3_face, img3_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img4_back) {
				flipCard(img4, img4_face, img4_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img5_back) {
				flipCard(img5, img5_face, img5_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img6_back) {
				flipCard(img6, img6_face, img6_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img7_back) {
				flipCard(img7, img7_face, img7_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img8_back) {
				flipCard(img8, img8_face, img8_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img9_back) {
				flipCard(img9, img9_face, img9_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img10_back) {
				flipCard(img10, img10_face, img10_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img11_back) {
				flipCard(img11, img11_face, img11_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
			if (v.getId() == R.id.fase_normal_img12_back) {
				flipCard(img12, img12_face, img12_back, false);
				if (Sistema.somAtivo) {
					soundPool.play(streamAtual, curVolume, curVolume, 1, 0, 1);
				}
			}
		}
	}

	/**
	 * Animates one card between its sides and, for a player move with muda false, judges the pair
	 * when the animation ends. muda true marks an automatic turn-back of a mismatched card, whose
	 * end only re-enables clicks.
	 */
	private void flipCard(final View rootLayout, final View cardFace, final View cardBack, final boolean muda) {

		FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);
		flipAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!muda) {
					// First card of a pair: remember it and allow the second click.
					if (carta_Virada == null) {
						carta_Virada_face = cardFace;
						carta_Virada_back = cardBack;
						carta_Virada = rootLayout;
						liberado = true;
					} else {
						// Equal tags mean the same picture, so the pair is matched.
						if (getImageResource(carta_Virada_face) == getImageResource(cardFace)) {

							final Animation fadeOut = new AlphaAnimation(1, 0);
							fadeOut.setInterpolator(new AccelerateInterpolator());
							// The matched cards stay visible half a second, then fade over 200 ms.
							fadeOut.setStartOffset(500);
							fadeOut.setDuration(200);
							fadeOut.setRepeatCount(0);
							final View v1 = carta_Virada;
							final View v2 = rootLayout;

							// The name is taken from the first card now, before the references are
							// cleared below, for the timer and the dialog.
							animalEncontrado = Sistema.r_Texto(carta_Virada_face, activity);
							carta_Virada.startAnimation(fadeOut);
							rootLayout.startAnimation(fadeOut);
							// Clicks reopen right away on a match; the matched cards fade on their
							// own.
							liberado = true;
							fadeOut.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// INVISIBLE rather than GONE keeps the grid in place, and it
									// is the state terminou looks for.
									v1.setVisibility(View.INVISIBLE);
									v2.setVisibility(View.INVISIBLE);
									// The bonus depends on the timer label, the seconds since the
									// last match: 7 gives +10 points, 12 gives +5.
									if (Integer.parseInt(lblTempo.getText().toString()) < 10) {
										lblPontos.setText(String.valueOf(Integer.parseInt(lblPontos.getText().toString()) + 10));
									} else {
										lblPontos.setText(String.valueOf(Integer.parseInt(lblPontos.getText().toString()) + 5));
									}

									barTempo.setProgress(barTempo.getProgress() + 1);
									// Ends the timer's inner loop so it restarts at 0 for the next
									// pair.
									acertou = true;
									// While the timer runs, it closes this dialog and clears
									// animalEncontrado after two seconds.
									if (taskAtiva && !animalEncontrado.equalsIgnoreCase("")) {
										if (Sistema.ttsAtivo) {
											speakOut("Você encontrou " + animalEncontrado);
										}

										dialog = new Dialog(context);
										dialog.setCancelable(false);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setContentView(R.layout.dialog_progress);
										TextView textView = (TextView) dialog.findViewById(R.id.dialog_progress_mensagem);
										textView.setText(animalEncontrado);
										dialog.show();
									}

									// When the timer loop is not running it can't notice the
									// cleared board, so this handler opens the congratulation
									// dialog itself.
									if (!taskAtiva && terminou()) {
										sair = true;
										parabens();
									}
								}
							});
						} else {
							// Mismatch: both cards turn back with muda true; carta_Virada is still
							// set during these calls, so each lowers liberado until its own
							// turn-back ends.
							flipCard(rootLayout, cardFace, cardBack, true);
							flipCard(carta_Virada, carta_Virada_face, carta_Virada_back, true);

							// One point penalty per miss, never going below 0.
							if (Integer.parseInt(lblPontos.getText().toString()) > 0) {
								lblPontos.setText(String.valueOf(Integer.parseInt(lblPontos.getText().toString()) - 1));
							}
						}
						// Cleared in both outcomes, so the next click starts a new pair.
						carta_Virada = null;
						carta_Virada_back = null;
						carta_Virada_face = null;
					}

				} else {
					// End of a turn-back after a miss; clicks are allowed again.
					liberado = true;
				}
			}
		});

		// A second card is being turned, so clicks stay blocked until onAnimationEnd sets liberado
		// again, after a match or once a mismatched pair has turned back. This keeps a third card
		// from being flipped mid-comparison.
		if (carta_Virada != null) {
			liberado = false;
		}

		// The direction depends only on whether the face view is GONE when the flip starts.
		if (cardFace.getVisibility() == View.GONE) {
			flipAnimation.reverse();
		}
		rootLayout.startAnimation(flipAnimation);
	}

	/**
	 * Speaks the text, flushing anything still queued; an empty string speaks a fixed English
	 * phrase instead, though the shown caller passes a non-empty sentence.
	 */
	private void speakOut(final String s) {

		if (s.length() == 0) {
			tts.speak("You haven't typed text", TextToSpeech.QUEUE_FLUSH, null);
		} else {
			tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * True only when all twelve card roots are INVISIBLE; in this class a root becomes INVISIBLE
	 * only at the end of a match fade. The timer thread also calls it.
	 */
	private boolean terminou() {
		return img1.getVisibility() == View.INVISIBLE && img2.getVisibility() == View.INVISIBLE && img3.getVisibility() == View.INVISIBLE && img4.getVisibility() == View.INVISIBLE && img5.getVisibility() == View.INVISIBLE
				&& img6.getVisibility() == View.INVISIBLE && img7.getVisibility() == View.INVISIBLE && img8.getVisibility() == View.INVISIBLE && img9.getVisibility() == View.INVISIBLE && img10.getVisibility() == View.INVISIBLE
				&& img11.getVisibility() == View.INVISIBLE && img12.getVisibility() == View.INVISIBLE;
	}

	/**
	 * Shows the non-cancelable level-complete screen with level, points and tempo; the back key
	 * can't close it, and its continue button cancels it and starts the next level.
	 */
	private void parabens() {
		final Dialog dialog = new Dialog(this, R.style.FullScreenDialogTheme);
		dialogParabens = dialog;
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.parabens);
		dialog.setCancelable(false);

		TextView lblLevel = (TextView) dialog.findViewById(R.id.parabens_lbl_level);
		TextView lblPonto = (TextView) dialog.findViewById(R.id.parabens_lbl_pontos);
		TextView lbltempo = (TextView) dialog.findViewById(R.id.parabens_lbl_tempo);
		Button btnContinuar = (Button) dialog.findViewById(R.id.parabens_btn_continuar);

		lblLevel.setText("Level " + this.lblFase.getText().toString() + " " + getResources().getString(R.string.completado));
		lblPonto.setText(getResources().getString(R.string.pontos) + " " + this.lblPontos.getText().toString());
		lbltempo.setText(getResources().getString(R.string.tempo) + " " + tempo + " " + getResources().getString(R.string.segundos));

		btnContinuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				startProxFase();
			}
		});

		dialog.show();
	}

	/**
	 * Builds the next level inside the same activity: it saves the label score and level plus one,
	 * then rebuilds the views so carrega reads those values back. With level label 2 and 57 points
	 * it saves 3 and 57, and the new screen shows level 3 and 57 points.
	 */
	private void startProxFase() {
		if (streamAtual > 0) {
			soundPool.stop(streamAtual);
		}
		// The old pool is released here because carrega creates a new one.
		soundPool.release();

		int pontos = Integer.parseInt(lblPontos.getText().toString());
		int level = Integer.parseInt(lblFase.getText().toString()) + 1;

		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		p.edit().putInt("pontos", pontos).commit();
		p.edit().putInt("level", level).commit();

		// Re-inflating replaces every card view, so init must run again before carrega.
		this.setContentView(R.layout.fase_normal);
		this.init();
		this.carrega();
		this.activity = this;
		this.context = this;
		// The TTS engine is replaced with a new one, whose onInit sets the language again.
		tts.shutdown();
		tts = new TextToSpeech(this, this);
		// Releases the timer, which waits on pause from the moment it found the cleared board.
		pause = false;

	}

	@Override
	public void onInit(int status) {
		// Sets the speech language to the device default; failures are only logged, and speakOut
		// is still called later either way.
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
			}
		} else {
			Log.e("TTS", "Initilization Failed");
		}
	}

	private CronometroTask task;

	/**
	 * Background timer for the whole activity: each pass of the outer loop covers one pair,
	 * counting seconds in j until a match sets acertou or the board is cleared. It touches the UI
	 * only through runOnUiThread and the shared flags.
	 */
	private class CronometroTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Seconds since the last match, reset per pair and shown in lblTempo; the match scorer
		 * reads that label.
		 */
		private int j = 0;

		public CronometroTask() {
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {

				while (!sair) {
					taskAtiva = true;
					// A match just happened: leave the found-animal dialog up for two seconds,
					// then close it and clear the name on the UI thread.
					if (!animalEncontrado.equalsIgnoreCase("")) {
						Thread.sleep(2000);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								dialog = null;
								animalEncontrado = "";
							}
						});
					}
					j = 0;
					// Busy-waits without sleeping while paused.
					while (pause) {
					}
					// Cleared before counting so the match that ended the last pair doesn't end
					// this one at once.
					acertou = false;
					while (!acertou) {
						while (pause) {
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								lblTempo.setText(String.valueOf(j));
							}
						});

						// The board is cleared: hold the loop with pause and open the
						// congratulation dialog on the UI thread; startProxFase or onResume later
						// clear pause.
						if (terminou()) {
							pause = true;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									parabens();
								}
							});
							break;
						}

						while (pause) {
						}
						// One tick per second; the label is updated before the sleep, so it reads
						// 0 during the first second of each pair.
						Thread.sleep(1000);
						j++;
						tempo++;
					}

				}
				// Reached only after sair ends the loop; from then on the match handler opens the
				// congratulation dialog itself.
				taskAtiva = false;
			} catch (final InterruptedException e) {
				// Thrown when onDestroy cancels the task during a sleep; the trace is printed and
				// the task returns true.
				e.printStackTrace();
			}
			return true;
		}
	}
}
