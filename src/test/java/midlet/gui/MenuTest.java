/*
 * Drives the running MIDlet through Phone. The menu's icons and arrow keys open the Info, Settings
 * and Request screens, and a pause and resume leave the shown screen alone. Settings saved on the
 * Settings form come back after an exit and a restart that has to read them from the record store.
 * Cancel discards edits, and a cleared radius field keeps the saved radius.
 */
package midlet.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import midlet.Phone;
import midlet.UserProfile;

import org.microemu.MIDletBridge;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class MenuTest {

    @Test
    public void startShowsTiledMenuWhereKeysAndTapsSelect() throws Exception {
        MainGUI menu = Phone.menu();
        assertEquals(MainGUI.GUI_MODE_NORMAL, MainGUI.mode);
        Phone.tapIcon(menu, 4);
        Phone.waitFor(InfoGUI.class);
        Phone.command("Back");
        Phone.waitFor(MainGUI.class);
        Phone.key(Canvas.UP);   // from Info up to Settings
        Phone.key(Canvas.FIRE);
        SettingsGUI settings = Phone.waitFor(SettingsGUI.class);

        // a pause and a resume keep the screen: no second splash and menu
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // Gives a restart time to show a splash or a new menu before the current screen is
        // compared.
        Thread.sleep(500);
        assertSame(settings, Phone.current());
    }

    @Test
    public void savedSettingsSurviveExitAndRestart() throws Exception {
        // Icon 1 opens Settings. The form's items are reached by position: 0 to 3 are text fields
        // and 5 and 6 are choice groups, while item 4 is left as it is.
        Phone.tapIcon(Phone.menu(), 1);
        SettingsGUI settings = Phone.waitFor(SettingsGUI.class);
        ((TextField) settings.get(0)).setString("Doe");
        ((TextField) settings.get(1)).setString("Jane");
        ((TextField) settings.get(2)).setString("+4917012345");
        ((TextField) settings.get(3)).setString("25");
        ((ChoiceGroup) settings.get(5)).setSelectedIndex(0, true);   // internal GPS
        ((ChoiceGroup) settings.get(6)).setSelectedIndex(1, true);   // scrolling menu
        Phone.command("Save");
        Phone.waitFor(MainGUI.class);
        // Choosing entry 1 of the menu-style group is what turns the saved mode to animated.
        assertEquals(MainGUI.GUI_MODE_ANIMATED, MainGUI.mode);
        Phone.key(Canvas.RIGHT);   // scrolls from Settings to Request Jam
        Phone.key(Canvas.FIRE);
        Phone.waitFor(RequestGUI.class);
        Phone.command("Back");
        Phone.waitFor(MainGUI.class);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);   // ... round to Exit
        Phone.key(Canvas.FIRE);
        // Exit destroys the MIDlet, so Phone has no MIDlet to return.
        assertEquals(null, Phone.midlet());

        // what is in memory now is not what was saved: the next start must read the store
        UserProfile.writeSettings(false, "x", "x", "x", 1, 1, MainGUI.GUI_MODE_NORMAL);
        // After this only the record store holds the saved values, so the checks below fail if the
        // start takes the in-memory ones.
        Phone.start();
        Phone.waitFor(MainGUI.class);
        assertEquals(MainGUI.GUI_MODE_ANIMATED, MainGUI.mode);
        Phone.key(Canvas.LEFT);   // scrolls from Exit to Info
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);   // ... to Settings
        Phone.key(Canvas.FIRE);
        settings = Phone.waitFor(SettingsGUI.class);
        assertEquals("Doe", ((TextField) settings.get(0)).getString());
        assertEquals("Jane", ((TextField) settings.get(1)).getString());
        assertEquals("+4917012345", ((TextField) settings.get(2)).getString());
        assertEquals("25", ((TextField) settings.get(3)).getString());
        assertEquals(0, ((ChoiceGroup) settings.get(5)).getSelectedIndex());

        ((TextField) settings.get(0)).setString("Changed");
        // Cancel leaves the profile at the saved last name, not the edited one.
        Phone.command("Cancel");
        Phone.waitFor(MainGUI.class);
        assertEquals("Doe", UserProfile.getUserLastName());

        // a cleared radius keeps the saved one
        Phone.key(Canvas.FIRE);
        // The selection is still on Settings after Cancel, so the FIRE key above reopens it.
        settings = Phone.waitFor(SettingsGUI.class);
        ((TextField) settings.get(3)).setString("");
        Phone.command("Save");
        Phone.alert("Settings saved ..");
        // The blank text is not stored, and the radius stays 25 from the earlier save.
        assertEquals(25, UserProfile.getSearchRadius());
    }
}
