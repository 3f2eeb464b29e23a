/*
 * Robolectric tests that play each memory level starting from the menu's buttons, with the game's
 * timer task running on its own thread in real time. @Before builds the menu, and jogar clicks a
 * level button, builds the activity it started and polls until the private taskAtiva field turns
 * true. Waits therefore pair Thread.sleep with idling the main looper, so the posts the task makes
 * get run. Every level's layout uses its own id prefix, so the view helpers join the current
 * prefix and a name. pares() groups cards by their face tag to find matches, and each opened
 * controller is destroyed after the test.
 */
package br.com.dranero.memoria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import br.com.dranero.memoria.Principal;
import br.com.dranero.memoria.R;
import br.com.dranero.memoria.Sistema;

/** Each game runs from the menu, as the app joins them; the screen's timer task runs for real. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class JogoTest {

	/**
	 * Id prefixes of each level's layout; jogar compares them with ==, which holds for these
	 * constants and equal literals, since Java interns string literals.
	 */
	private static final String FACIL = "fase", NORMAL = "fase_normal", DIFICIL = "fase_hard";

	/**
	 * Controllers still open; voltar removes the ones it ends and fecharJogos ends the rest after
	 * each test.
	 */
	private final List<ActivityController<Activity>> abertas = new ArrayList<>();
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * menu, jogo and prefixo are set by abrirMenu and jogar; view() only works while prefixo
	 * matches the layout of jogo.
	 */
	private Activity menu;
	private Activity jogo;
	private String prefixo;

	@Before
	public void abrirMenu() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.dranero.memoria");
		menu = Robolectric.buildActivity(Principal.class, intent).setup().get();
	}

	@After
	public void fecharJogos() {
		for (ActivityController<Activity> c : abertas) {
			// Drives each game through destroy so its timer task does not carry into the next
			// test.
			c.pause().stop().destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private ActivityController<Activity> jogar(String nivel) throws Exception {
		// Maps the prefix to the menu button that opens that level.
		int botao = nivel == FACIL ? R.id.principal_btn_iniciar
				: nivel == NORMAL ? R.id.principal_btn_sobre : R.id.principal_btn_sair;
		menu.findViewById(botao).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		abertas.add(c);
		jogo = c.get();
		prefixo = nivel;
		// Polls every 10 ms, at most 500 times (about 5 s), reading the private taskAtiva flag by
		// reflection until the timer task reports it has started.
		for (int i = 0; !(Boolean) ReflectionHelpers.getField(jogo, "taskAtiva"); i++) {
			assertTrue("the screen's timer task never started", i < 500);
			Thread.sleep(10);
		}
		return c;
	}

	private View view(String nome) {
		// Joins prefix and name, e.g. "fase_normal" + "_lbl_pontos" gives the id
		// fase_normal_lbl_pontos, looked up by name at run time.
		return jogo.findViewById(jogo.getResources().getIdentifier(prefixo + nome, "id", jogo.getPackageName()));
	}

	private String texto(String label) {
		return ((TextView) view("_lbl_" + label)).getText().toString();
	}

	private static void esperar(long ms) {
		// Advances the paused main looper's clock and runs what falls due; the timer task's thread
		// gets no real time from this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits in real time for the timer task, then runs what it posted. */
	private static void esperarTarefa(long ms) throws InterruptedException {
		Thread.sleep(ms);
		// Real time first, so the task can post, then the looper runs those posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the timer task run until the condition holds, for 5 s at the most. */
	private static void esperarAte(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; !condicao.getAsBoolean(); i++) {
			// Fails after 100 rounds of 50 ms, about 5 s.
			assertTrue(i < 100);
			esperarTarefa(50);
		}
	}

	/** Back, and the system ends the screen; only then can another screen's task run. */
	private void voltar(ActivityController<Activity> c) {
		c.get().onBackPressed();
		// Back alone is not enough; the controller is taken through destroy, as the system would.
		c.pause().stop().destroy();
		abertas.remove(c);
	}

	private void tocar(int carta) {
		view("_img" + carta + "_back").performClick();
		// 1500 ms of looper time, so delayed work the click posted has run before the next touch
		// or assert.
		esperar(1500);
	}

	/** The card numbers of each pair on the board, by the drawable id in the face's tag. */
	private List<int[]> pares() {
		Map<Object, int[]> pares = new LinkedHashMap<>();
		// Card numbers start at 1 and the scan stops at the first prefix_imgN id that does not
		// exist, so the card count comes from the layout.
		for (int n = 1; jogo.getResources().getIdentifier(prefixo + "_img" + n, "id", jogo.getPackageName()) != 0; n++) {
			Object tag = view("_img" + n + "_face").getTag();
			// Each distinct face tag gets a slot pair; since card numbers start at 1, a 0 marks an
			// empty slot.
			int[] par = pares.computeIfAbsent(tag, t -> new int[] { 0, 0 });
			// The first card with a tag fills slot 0 and the next fills slot 1; LinkedHashMap
			// keeps pairs in board order, so get(0) is the pair of the lowest card.
			par[par[0] == 0 ? 0 : 1] = n;
		}
		return new ArrayList<>(pares.values());
	}

	private void limparTabuleiro() {
		for (int[] par : pares()) {
			tocar(par[0]);
			tocar(par[1]);
		}
	}

	private int faceVisivel(int carta) {
		return view("_img" + carta + "_face").getVisibility();
	}

	@Test
	public void jogaOsTresNiveis() throws Exception {
		String[] niveis = { FACIL, NORMAL, DIFICIL };
		// Pairs expected on the first board of easy, normal and hard.
		int[] quantosPares = { 3, 6, 8 };
		for (int i = 0; i < 3; i++) {
			ActivityController<Activity> c = jogar(niveis[i]);
			List<int[]> pares = pares();
			assertEquals(quantosPares[i], pares.size());
			for (int[] par : pares) {
				// A nonzero second slot shows every face tag appears on exactly two cards at
				// least.
				assertNotEquals(0, par[1]);
				for (int carta : par) {
					assertEquals(View.GONE, faceVisivel(carta));
					assertEquals(View.VISIBLE, view("_img" + carta + "_back").getVisibility());
				}
			}
			int[] par = pares.get(0);
			tocar(par[0]);
			assertEquals(View.VISIBLE, faceVisivel(par[0]));
			// A touched card shows its face and hides its back.
			assertEquals(View.GONE, view("_img" + par[0] + "_back").getVisibility());
			tocar(par[1]);
			// A matched pair's containers become INVISIBLE, so they keep their place on the board.
			assertEquals(View.INVISIBLE, view("_img" + par[0]).getVisibility());
			assertEquals(View.INVISIBLE, view("_img" + par[1]).getVisibility());
			// A pair matched right away is worth 10 points.
			assertEquals("10", texto("pontos"));
			voltar(c);
		}
	}

	@Test
	public void parEncontradoSomaPontosEMostraEFalaOAnimal() throws Exception {
		// Voice is switched on in the menu before the game opens, so the game speaks the match.
		menu.findViewById(R.id.principal_img_tts).performClick();
		jogar(NORMAL);
		int[] par = pares().get(0);
		// Read before touching, from the same face view the game names.
		String animal = Sistema.r_Texto(view("_img" + par[0] + "_face"), jogo);
		tocar(par[0]);
		tocar(par[1]);

		assertEquals("10", texto("pontos"));
		// The gauge advances by one per pair found.
		assertEquals(1, ((ProgressBar) view("_gauge_tempo")).getProgress());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(animal, ((TextView) dialog.findViewById(R.id.dialog_progress_mensagem)).getText().toString());
		// The spoken line prefixes the animal's name with "Você encontrou ".
		assertEquals("Você encontrou " + animal,
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// The timer task, not the test, dismisses the found-animal dialog; this checks it does so
		// within about 5 s.
		esperarAte(() -> !dialog.isShowing());
	}

	@Test
	public void parDemoradoValeCincoPontos() throws Exception {
		jogar(FACIL);
		int[] par = pares().get(0);
		tocar(par[0]);
		// Nine real seconds, then polling until the timer shows 10, so the second card is touched
		// at 10 s.
		esperarTarefa(9000);
		esperarAte(() -> texto("tempo").equals("10"));
		tocar(par[1]);
		// A pair matched at 10 s scores 5 instead of 10.
		assertEquals("5", texto("pontos"));
	}

	@Test
	public void erroDesviraAsCartasETiraUmPontoSemFicarNegativo() throws Exception {
		jogar(DIFICIL);
		List<int[]> pares = pares();
		tocar(pares.get(0)[0]);
		// First cards of two different pairs: a miss, so both faces turn back down.
		tocar(pares.get(1)[0]);
		assertEquals(View.GONE, faceVisivel(pares.get(0)[0]));
		assertEquals(View.GONE, faceVisivel(pares.get(1)[0]));
		// A miss on 0 points leaves 0 rather than -1.
		assertEquals("0", texto("pontos"));

		tocar(pares.get(0)[0]);
		tocar(pares.get(0)[1]);
		tocar(pares.get(1)[0]);
		tocar(pares.get(2)[0]);
		// A match (10) then a miss (-1) gives 9, and the missed card stays in play.
		assertEquals("9", texto("pontos"));
		assertEquals(View.VISIBLE, view("_img" + pares.get(1)[0]).getVisibility());
	}

	@Test
	public void cronometroContaCadaParEVoltaAZero() throws Exception {
		jogar(FACIL);
		// The timer counts while no pair is found; reaching 2 shows it runs.
		esperarAte(() -> texto("tempo").equals("2"));

		int[] par = pares().get(0);
		tocar(par[0]);
		tocar(par[1]);
		// The found-animal dialog stays for 2 s; then the count starts again for the next pair.
		esperarAte(() -> texto("tempo").equals("0"));
	}

	@Test
	public void comSomAsCartasEsperamOSomCarregarETocamNoGiro() throws Exception {
		// Sound is switched on in the menu before the game.
		menu.findViewById(R.id.principal_img_som).performClick();
		jogar(FACIL);
		tocar(1);
		// Until the sound has loaded, touching a card does not turn it.
		assertEquals(View.GONE, faceVisivel(1));

		SoundPool soundPool = ReflectionHelpers.getField(jogo, "soundPool");
		// Reports R.raw.magic as loaded, as SoundPool's load listener would.
		shadowOf(soundPool).notifyResourceLoaded(R.raw.magic, true);
		tocar(1);
		assertEquals(View.VISIBLE, faceVisivel(1));
		// Once loaded, the turn plays the sound.
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.magic));
	}

	@Test
	public void fimDoNivelMostraParabensEContinuarDaOProximo() throws Exception {
		ActivityController<Activity> c = jogar(FACIL);
		for (int[] par : pares()) {
			tocar(par[0]);
			tocar(par[1]);
			// The found-animal dialog covers the board until the task dismisses it.
			Dialog dialog = ShadowDialog.getLatestDialog();
			esperarAte(() -> !dialog.isShowing());
		}
		// Polls until the newest dialog is the one holding parabens_lbl_level.
		esperarAte(() -> ShadowDialog.getLatestDialog().findViewById(R.id.parabens_lbl_level) != null);
		Dialog parabens = ShadowDialog.getLatestDialog();
		assertEquals("Level 1 completado", ((TextView) parabens.findViewById(R.id.parabens_lbl_level)).getText().toString());
		// Three easy pairs at 10 each.
		assertEquals("Pontos: 30", ((TextView) parabens.findViewById(R.id.parabens_lbl_pontos)).getText().toString());
		assertTrue(((TextView) parabens.findViewById(R.id.parabens_lbl_tempo)).getText().toString()
				.matches("Tempo: \\d+ segundos"));

		// Leaving and coming back keeps the dialog, and its button alone starts the next level.
		c.pause().resume();
		// Gives the task 100 ms of real time after resume, to show no new dialog replaces this one
		// and the level does not advance.
		esperarTarefa(100);
		assertTrue(parabens.isShowing());
		assertEquals(parabens, ShadowDialog.getLatestDialog());
		assertEquals("1", texto("fase"));
		// Kept before continuing, since continuing shuts this engine down.
		TextToSpeech voz = ShadowTextToSpeech.getLastTextToSpeechInstance();
		parabens.findViewById(R.id.parabens_btn_continuar).performClick();
		esperar(100);
		assertEquals(30, prefs.getInt("pontos", 0));
		// Continuing stores the points and moves the stored level to 2.
		assertEquals(2, prefs.getInt("level", 0));
		assertEquals("2", texto("fase"));
		assertEquals("30", texto("pontos"));
		// The next board is laid out again with three pairs and face-down cards.
		assertEquals(3, pares().size());
		assertEquals(View.VISIBLE, view("_img1_back").getVisibility());
		assertTrue(shadowOf(voz).isShutdown());
		// The timer runs again on the new board.
		esperarAte(() -> texto("tempo").equals("1"));
	}

	@Test
	public void voltandoComOTabuleiroLimpoPassaDeNivel() throws Exception {
		for (String nivel : new String[] { FACIL, NORMAL, DIFICIL }) {
			ActivityController<Activity> c = jogar(nivel);
			c.pause();
			// The board is cleared while the game is paused, so the level ends only on resume.
			limparTabuleiro();
			c.resume();
			assertEquals("2", texto("fase"));
			assertEquals(View.VISIBLE, view("_img1").getVisibility());
			assertEquals(2, prefs.getInt("level", 0));
			// Points equal the pairs cleared times 10, e.g. 6 normal pairs give 60.
			assertEquals(pares().size() * 10, prefs.getInt("pontos", 0));
			voltar(c);
		}
	}

	@Test
	public void voltarZeraOProgresso() throws Exception {
		jogar(NORMAL);
		// Set after the game opens, so the reset below comes from back, not from launching the
		// menu.
		prefs.edit().putInt("pontos", 40).putInt("level", 3).commit();
		jogo.onBackPressed();
		assertTrue(jogo.isFinishing());
		assertEquals(0, prefs.getInt("pontos", -1));
		assertEquals(1, prefs.getInt("level", -1));
	}

	@Test
	public void segundoJogoTemCronometroEDialogo() throws Exception {
		// Opens and ends an easy game first; the second game must still get its own timer and
		// dialog.
		voltar(jogar(FACIL));

		jogar(DIFICIL);
		esperarAte(() -> texto("tempo").equals("1"));
		int[] par = pares().get(0);
		tocar(par[0]);
		tocar(par[1]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
