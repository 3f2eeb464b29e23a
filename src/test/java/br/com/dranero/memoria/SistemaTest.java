/*
 * Checks Sistema.r_Texto, which names the animal for a view from the drawable id in its tag: two
 * drawables of the dog give one name, and a non-animal drawable gives an empty string.
 */
package br.com.dranero.memoria;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SistemaTest {

	private static String nome(Activity activity, int drawable) {
		// A throwaway view only carries the drawable id as its tag, as the game's card faces do.
		View v = new View(activity);
		v.setTag(drawable);
		return Sistema.r_Texto(v, activity);
	}

	@Test
	public void asDuasVariantesDoMesmoAnimalTemOMesmoNomeEOutraImagemNenhum() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertEquals("Cachorro", nome(activity, R.drawable.dog_frame));
		assertEquals("Cachorro", nome(activity, R.drawable.cachorro_1_frame));
		assertEquals("Polvo", nome(activity, R.drawable.polvo_1_frame));
		assertEquals("", nome(activity, R.drawable.tts_on));
	}
}
