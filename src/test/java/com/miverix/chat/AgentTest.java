/*
 * Drives the activities under Robolectric against a ChatServer whose stored users and messages the
 * tests read back. The first test goes from the users list to the client form, checks validation,
 * ticks an agent, forces one failed save and then checks the user the server stored. The second
 * follows a sample-gallery picture from the drawer through the categories, the gallery, the
 * full-size viewer and the step screen into a chat, then checks the message the server received.
 */
package com.miverix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import android.support.v4.view.ViewPager;

import chatserver.ChatServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Create a client and the sample gallery: the agent Alice's own jobs. */
public class AgentTest extends AppTest {

	/** Every field of the client form but its agents. */
	static void fill(CreateNewAgent form) {
		((EditText) form.findViewById(R.id.etCreateAgentFname)).setText("Erin");
		((EditText) form.findViewById(R.id.etCreateAgentLname)).setText("New");
		((EditText) form.findViewById(R.id.etCreateAgentUsername)).setText("erin");
		((EditText) form.findViewById(R.id.etCreateAgentPassword)).setText("erin123");
		((EditText) form.findViewById(R.id.etCreateAgentEmail)).setText("erin@chat.example");
		((Spinner) form.findViewById(R.id.spCreateAgentCountry)).setSelection(1);
		// Runs pending main-looper tasks so the spinner selection is applied before the form is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createClientWithAnAssignedAgent() {
		loginAs("1");
		UsersList users = start(UsersList.class);
		menu(users, R.id.action_addClient);
		CreateNewAgent form = next(users, CreateNewAgent.class);
		menu(form, R.id.action_create_agent_save);
		// Saving an empty form is refused with a toast.
		assertEquals("Please complete the form", ShadowToast.getTextOfLatestToast());

		click(form, R.id.btnAssignClient);
		UsersListForCreateAgent agents = next(form, UsersListForCreateAgent.class);
		ListView list = (ListView) agents.findViewById(R.id.lvUsersList);
		waitFor(() -> list.getAdapter() != null);
		// Ticks the checkbox in the second agent row, built straight from the adapter. That row is
		// the agent later expected as id 4.
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkSelectContactCreateAgent).performClick();
		menu(agents, R.id.action_select_user);
		// Confirming the selection sets the shared flag that the form reads.
		assertTrue(DATA.isUserSelectedForNewAgent);

		fill(form);
		// a failed request is told and clears the dialog
		String url = DATA.mainUrl;
		// Pointing the base URL at a path under the test server makes the save request fail, which
		// exercises the failure toast and the dismissal of the progress dialog.
		DATA.mainUrl = server.base() + "down/";
		menu(form, R.id.action_create_agent_save);
		waitFor(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.pd.isShowing());
		// Restored so the second save reaches the working endpoints.
		DATA.mainUrl = url;
		menu(form, R.id.action_create_agent_save);
		// The form finishes only after a successful reply.
		waitFor(form::isFinishing);
		assertEquals("Client created successfully", ShadowToast.getTextOfLatestToast());
		// Finds the new client by its email, since the server assigns its id.
		ChatServer.User erin = server.users.values().stream().filter(u -> u.email.equals("erin@chat.example")).findFirst().get();
		assertEquals(Arrays.asList("4"), erin.agents);
		// The new user has status 1 and the ticked agent's id, and that agent's newFriends flag is
		// set.
		assertEquals("1", erin.status);
		assertTrue(server.users.get("4").newFriends);
	}

	@Test
	public void galleryPictureSentToAContact() {
		loginAs("1");
		MainActivity main = start(MainActivity.class);
		// Drawer row 2 opens the sample gallery for this logged-in user.
		clickRow((ListView) main.findViewById(R.id.lvDrawer), 2);
		ImagesCategoriesList categories = next(main, ImagesCategoriesList.class);
		GridView grid = (GridView) categories.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null);
		// The test server offers two categories, and the first one holds two pictures.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		ImagesGallery gallery = next(categories, ImagesGallery.class);
		assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());

		((GridView) gallery.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		FullSizeImageActivity full = next(gallery, FullSizeImageActivity.class);
		ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The pager opens on the clicked picture, the second one.
		assertEquals(1, pager.getCurrentItem());
		// The picture URL is the gallery base plus the encoded file name, with the space as %20.
		assertEquals(DATA.galleryImageBaseUrl + "blue%20shirt.png", DATA.galleryImageUrl);

		menu(full, R.id.action_send);
		// Sending from the viewer closes it and opens the step screen.
		waitFor(full::isFinishing);
		Image2stepBlusGallry step = next(full, Image2stepBlusGallry.class);
		click(step, R.id.btnStep2Ok);
		UsersList users = next(step, UsersList.class);
		ListView contacts = (ListView) users.findViewById(R.id.lvUsersList);
		waitFor(() -> contacts.getAdapter() != null);
		clickRow(contacts, 1);
		next(users, ChattActivity.class);
		// Advances the main looper by 150 ms so the chat's delayed tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		waitFor(() -> !server.messages.isEmpty());
		// The first stored message is an image, sent to the contact in list row 1, whose id is 2.
		assertEquals("img", server.messages.get(0).flag);
		assertEquals("2", server.messages.get(0).to);
	}
}
