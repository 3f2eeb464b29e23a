package br.com.dranero.memoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;

import br.com.dranero.memoria.activity.EasyActivity;
import br.com.dranero.memoria.activity.HardActivity;
import br.com.dranero.memoria.activity.NormalActivity;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class PrincipalTest {

	/**
	 * The same default preferences the app reads and writes, so tests can seed progress or flags
	 * before launch and check what the menu stored.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Starts the app as a home screen does, through the manifest's launcher. */
	private Activity iniciar() {
		// Resolves the launcher activity from the manifest rather than naming it, so the assert
		// below fails if the manifest's launcher changes.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.dranero.memoria");
		assertEquals(Principal.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, resume and makes the window visible, so the buttons report
		// isShown().
		return Robolectric.buildActivity(Principal.class, intent).setup().get();
	}

	private static int icone(Activity a, int id) {
		// Returns the resource id the ImageView's current drawable was built from, which the tests
		// compare with R.drawable constants to tell the on and off icons apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Dialog clicarNoDialogo(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicks a view inside the most recent dialog, then idles the main looper so the work the
		// click posted has run before the caller checks anything.
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returned so callers can assert whether the click dismissed it.
		return dialog;
	}

	/** The speech engine answers the menu's TextToSpeech. */
	private static void iniciarVoz(int status) {
		// Calls onInit on the last TextToSpeech created, which is the one the newest menu built,
		// with the status an engine would report.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
	}

	/** Installs an app that opens links of the scheme. */
	private static void instalar(String pacote, String esquema) {
		ComponentName app = new ComponentName(pacote, pacote + ".App");
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		// ACTION_VIEW with CATEGORY_DEFAULT and one data scheme, so only links of that scheme
		// resolve to the new component.
		filtro.addDataScheme(esquema);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filtro);
	}

	@Test
	public void lancadorAbreOMenu() {
		Activity menu = iniciar();
		for (int id : new int[] { R.id.principal_btn_iniciar, R.id.principal_btn_sobre,
				R.id.principal_btn_sair, R.id.principal_img_tts, R.id.principal_img_som }) {
			assertTrue(menu.findViewById(id).isShown());
		}
	}

	@Test
	public void botoesAbremOsTresNiveisComProgressoZerado() {
		// Nonzero points and a level above 1 prove that launching the menu resets them to 0 and 1.
		prefs.edit().putInt("pontos", 40).putInt("level", 3).commit();
		Activity menu = iniciar();
		assertEquals(0, prefs.getInt("pontos", -1));
		assertEquals(1, prefs.getInt("level", -1));

		// Each click records its started intent; getNextStartedActivity removes it, so each assert
		// sees only the latest click. The button ids ending in iniciar, sobre and sair open the
		// easy, normal and hard activities.
		menu.findViewById(R.id.principal_btn_iniciar).performClick();
		assertEquals(EasyActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.principal_btn_sobre).performClick();
		assertEquals(NormalActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.principal_btn_sair).performClick();
		assertEquals(HardActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void vozAlternaEVoltaComoFoiGuardada() {
		Activity menu = iniciar();
		// No stored flag yet, so the menu starts with voice off.
		assertEquals(R.drawable.tts_off, icone(menu, R.id.principal_img_tts));
		menu.findViewById(R.id.principal_img_tts).performClick();
		assertEquals(R.drawable.tts_on, icone(menu, R.id.principal_img_tts));
		assertTrue(Sistema.ttsAtivo);
		assertTrue(prefs.getBoolean("tts_ativo", false));

		// A fresh menu must restore the stored flag, both in its icon and in Sistema.ttsAtivo.
		menu = iniciar();
		assertEquals(R.drawable.tts_on, icone(menu, R.id.principal_img_tts));
		assertTrue(Sistema.ttsAtivo);
		menu.findViewById(R.id.principal_img_tts).performClick();
		assertEquals(R.drawable.tts_off, icone(menu, R.id.principal_img_tts));
		assertFalse(Sistema.ttsAtivo);
		assertFalse(prefs.getBoolean("tts_ativo", true));
	}

	@Test
	public void vozSeDesligaQuandoOMotorFalhaOuNaoTemOIdioma() {
		// Voice is stored as on, so every failed init below has to switch it off and hide the
		// icon.
		prefs.edit().putBoolean("tts_ativo", true).commit();

		Activity menu = iniciar();
		iniciarVoz(TextToSpeech.ERROR);
		assertFalse(Sistema.ttsAtivo);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.principal_img_tts).getVisibility());

		menu = iniciar();
		// A successful init is not enough while the default locale is not reported as available.
		iniciarVoz(TextToSpeech.SUCCESS);
		assertFalse(Sistema.ttsAtivo);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.principal_img_tts).getVisibility());

		// Once the default locale is available, a successful init keeps voice on and the icon
		// visible.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		menu = iniciar();
		iniciarVoz(TextToSpeech.SUCCESS);
		assertTrue(Sistema.ttsAtivo);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.principal_img_tts).getVisibility());
	}

	@Test
	public void somAlternaEVoltaComoFoiGuardado() {
		Activity menu = iniciar();
		menu.findViewById(R.id.principal_img_som).performClick();
		assertEquals(R.drawable.som_on, icone(menu, R.id.principal_img_som));
		assertTrue(Sistema.somAtivo);
		assertTrue(prefs.getBoolean("som_ativo", false));

		menu = iniciar();
		assertEquals(R.drawable.som_on, icone(menu, R.id.principal_img_som));
		menu.findViewById(R.id.principal_img_som).performClick();
		assertEquals(R.drawable.som_off, icone(menu, R.id.principal_img_som));
		assertFalse(Sistema.somAtivo);
		assertFalse(prefs.getBoolean("som_ativo", true));
	}

	@Test
	public void sobreAbreALojaOuONavegador() {
		// Only a browser is installed: a market:// link finds no app.
		instalar("navegador", "https");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		Activity menu = iniciar();
		// The logo opens the about dialog.
		menu.findViewById(R.id.principal_img_logo).performClick();
		clicarNoDialogo(R.id.dialog_sobre_lbl_monta);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.apptwo",
				shadowOf(menu).getNextStartedActivity().getDataString());

		// A store app takes market:// links.
		instalar("loja", "market");
		clicarNoDialogo(R.id.dialog_sobre_img_bhaskara);
		assertEquals("market://details?id=com.example.appone",
				shadowOf(menu).getNextStartedActivity().getDataString());

		// The close button dismisses the about dialog.
		assertFalse(clicarNoDialogo(R.id.dialog_sobre_btn_Fechar).isShowing());
	}

	@Test
	public void voltarPerguntaAntesDeSair() {
		// A rotation recreates the menu and keeps the app running.
		ActivityController<Principal> c = Robolectric.buildActivity(Principal.class).setup();
		// Kept before recreate so the old instance's engine can be checked after it is gone.
		TextToSpeech voz = ShadowTextToSpeech.getLastTextToSpeechInstance();
		c.recreate();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The recreated menu shuts down the old menu's speech engine without killing the process.
		assertTrue(shadowOf(voz).isShutdown());

		Activity menu = c.get();
		menu.onBackPressed();
		// Back does not finish right away; it opens the exit dialog, whose title is the
		// principal_sair string.
		assertEquals(menu.getString(R.string.principal_sair), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_sair_label_Title)).getText().toString());
		// Both "não" and the close button dismiss the dialog and leave the menu running.
		assertFalse(clicarNoDialogo(R.id.dialog_sair_btn_nao).isShowing());
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		assertFalse(clicarNoDialogo(R.id.dialog_sair_btn_Fechar).isShowing());
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		// Only ok finishes the menu; the process kill is checked after the controller drives it
		// through destroy.
		clicarNoDialogo(R.id.dialog_sair_btn_ok);
		assertTrue(menu.isFinishing());
		c.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
