/*
 * Holds static state shared by the app's screens and turns a picture view into the name of the
 * animal it shows. Principal writes ttsAtivo and somAtivo from saved preferences and from taps on
 * its toggles. r_Texto reads the view's tag, which must be the drawable resource id of the
 * picture, and returns the matching localized string. score and level are public static fields
 * with no logic of their own here.
 */
package br.com.dranero.memoria;

import android.app.Activity;
import android.view.View;

public class Sistema {
	/**
	 * These fields are static, so their values last as long as the process and every activity sees
	 * them. When Principal's onDestroy ends the process after the menu finishes, they reset to
	 * their defaults.
	 */
	public static int score, level;
	/**
	 * Principal sets this to false when the speech engine fails or lacks the language, even while
	 * the saved preference stays true.
	 */
	public static boolean ttsAtivo = false;
	public static boolean somAtivo = false;

	/**
	 * The tag must be a boxed Integer. A missing tag fails with NullPointerException on unboxing,
	 * and a tag of any other type fails with ClassCastException.
	 */
	private static int getImageResource(View iv) {
		return (Integer) iv.getTag();
	}

	/**
	 * Compares the tag with each picture drawable in turn and returns the string of the first
	 * match. Some animals have two drawables that give the same string. For example, a view tagged
	 * R.drawable.gato_1_frame fails both dog tests, matches the second cat test and returns
	 * R.string.gato.
	 */
	public static String r_Texto(View v, Activity activity) {
		// Stays empty when no branch matches, so an unknown picture yields "" rather than null.
		String texto = "";
		// getImageResource is evaluated again in every condition, so the tag is read and unboxed
		// once per comparison until one matches.
		if ((getImageResource(v) == R.drawable.dog_frame)
				|| (getImageResource(v) == R.drawable.cachorro_1_frame)) {
			texto = activity.getResources().getString(R.string.cachorro);
		} else if ((getImageResource(v) == R.drawable.cat_frame)
				|| (getImageResource(v) == R.drawable.gato_1_frame)) {
			texto = activity.getResources().getString(R.string.gato);
		} else if (getImageResource(v) == R.drawable.coruja_frame) {
			texto = activity.getResources().getString(R.string.coruja);
		} else if (getImageResource(v) == R.drawable.duck_frame) {
			texto = activity.getResources().getString(R.string.pato);
		} else if (getImageResource(v) == R.drawable.chicken_frame) {
			texto = activity.getResources().getString(R.string.galinha);
		} else if (getImageResource(v) == R.drawable.foca_frame) {
			texto = activity.getResources().getString(R.string.foca);
		} else if ((getImageResource(v) == R.drawable.monkey_frame)
				|| (getImageResource(v) == R.drawable.macaco_1_frame)) {
			texto = activity.getResources().getString(R.string.macaco);
		} else if (getImageResource(v) == R.drawable.cavalo_frame) {
			texto = activity.getResources().getString(R.string.cavalo);
		} else if (getImageResource(v) == R.drawable.cobra_frame) {
			texto = activity.getResources().getString(R.string.cobra);
		} else if ((getImageResource(v) == R.drawable.elefante_frame)
				|| (getImageResource(v) == R.drawable.elefante_1_frame)) {
			texto = activity.getResources().getString(R.string.elefante);
		} else if (getImageResource(v) == R.drawable.bird_frame) {
			texto = activity.getResources().getString(R.string.bird);
		} else if ((getImageResource(v) == R.drawable.lion_frame)
				|| (getImageResource(v) == R.drawable.leao_1_frame)) {
			texto = activity.getResources().getString(R.string.leao);
		} else if (getImageResource(v) == R.drawable.ovelha_frame) {
			texto = activity.getResources().getString(R.string.ovelha);
		} else if (getImageResource(v) == R.drawable.papagaio_frame) {
			texto = activity.getResources().getString(R.string.papagaio);
		} else if (getImageResource(v) == R.drawable.vaca_frame) {
			texto = activity.getResources().getString(R.string.vaca);
		} else if (getImageResource(v) == R.drawable.tigre_frame) {
			texto = activity.getResources().getString(R.string.tigre);
		} else if (getImageResource(v) == R.drawable.peru_frame) {
			texto = activity.getResources().getString(R.string.peru);
		} else if (getImageResource(v) == R.drawable.pinto_frame) {
			texto = activity.getResources().getString(R.string.pinto);
		} else if (getImageResource(v) == R.drawable.sapo_frame) {
			texto = activity.getResources().getString(R.string.sapo);
		} else if (getImageResource(v) == R.drawable.alga_viva_frame) {
			texto = activity.getResources().getString(R.string.alga);
		} else if (getImageResource(v) == R.drawable.baleia_frame) {
			texto = activity.getResources().getString(R.string.baleia);
		} else if (getImageResource(v) == R.drawable.borboleta_frame) {
			texto = activity.getResources().getString(R.string.boboleta);
		} else if (getImageResource(v) == R.drawable.carangueijo_frame) {
			texto = activity.getResources().getString(R.string.carangueijo);
		} else if (getImageResource(v) == R.drawable.estrela_do_mar_frame) {
			texto = activity.getResources().getString(R.string.estrela_do_mar);
		} else if (getImageResource(v) == R.drawable.gamba_frame) {
			texto = activity.getResources().getString(R.string.gamba);
		} else if (getImageResource(v) == R.drawable.girafa_frame) {
			texto = activity.getResources().getString(R.string.girafa);
		} else if (getImageResource(v) == R.drawable.golfinho_frame) {
			texto = activity.getResources().getString(R.string.golfinho);
		} else if (getImageResource(v) == R.drawable.hipopotamo_frame) {
			texto = activity.getResources().getString(R.string.hipopotamo);
		} else if (getImageResource(v) == R.drawable.lagosta_frame) {
			texto = activity.getResources().getString(R.string.lagosta);
		} else if (getImageResource(v) == R.drawable.leao_marinho_frame) {
			texto = activity.getResources().getString(R.string.leao_marinho);
		} else if (getImageResource(v) == R.drawable.peixe_frame) {
			texto = activity.getResources().getString(R.string.peixe);
		} else if (getImageResource(v) == R.drawable.pinguim_frame) {
			texto = activity.getResources().getString(R.string.pinguim);
		} else if (getImageResource(v) == R.drawable.piranha_frame) {
			texto = activity.getResources().getString(R.string.piranha);
		} else if ((getImageResource(v) == R.drawable.polvo_1_frame)
				|| (getImageResource(v) == R.drawable.polvo_frame)) {
			texto = activity.getResources().getString(R.string.polvo);
		} else if (getImageResource(v) == R.drawable.rinoceronte_frame) {
			texto = activity.getResources().getString(R.string.rinoceronte);
		} else if (getImageResource(v) == R.drawable.siri_frame) {
			texto = activity.getResources().getString(R.string.siri);
		} else if (getImageResource(v) == R.drawable.tartaruga_frame) {
			texto = activity.getResources().getString(R.string.tartaruga);
		} else if (getImageResource(v) == R.drawable.tubarao_frame) {
			texto = activity.getResources().getString(R.string.tubarao);
		} else if (getImageResource(v) == R.drawable.unicornio_frame) {
			texto = activity.getResources().getString(R.string.unicornio);
		} else if (getImageResource(v) == R.drawable.veado_frame) {
			texto = activity.getResources().getString(R.string.veado);
		} else if (getImageResource(v) == R.drawable.zebra_frame) {
			// This is the last branch. Any drawable not listed above, including one added later
			// without a branch here, falls through to the empty string.
			texto = activity.getResources().getString(R.string.zebra);
		}
		// The result comes from getString, which does not return null, so callers get either a
		// localized name or "".
		return texto;
	}

}
