/*
 * Builds the top-level mode selection screen. Installing it fills the left menu panel with a
 * nested menu of measurement modes, empties the right menu panel and shows a shared splash
 * component as the display. Submenus for antenna and cable, tools, backhaul, transmitter analysis
 * and over-the-air tests open through SimpleMenuButton entries. Leaf entries are loading buttons,
 * each identified by a short string key. The tools submenu also carries the extras button that
 * DisplayTestScreen creates for this screen's context id.
 */
package britevan.gui.mode;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.SplashScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.manufacturing.DisplayTestScreen;
import britevan.util.Text;

import java.awt.Component;

public class ModeScreen extends Screen {

	/**
	 * Static, so every ModeScreen and every caller of getSplashScreen gets the same component
	 * instance.
	 */
	private static final SplashScreen splashScreen = new SplashScreen();

	public static Component getSplashScreen() {
		return splashScreen;
	}

	public void installScreen(ScreenManager screenManager) {
		// Each install builds a fresh menu tree, so no button objects are carried over from an
		// earlier install.
		super.installScreen(screenManager);
		// Each SimpleMenuButton pairs a label with a context string from getContextString and the
		// submenu it opens; the power meter is the only leaf at the top level, and the Tools array
		// has seven slots: four loading buttons, two null entries, then the extras button.
		screenManager.getLeftMenuPanel()
				.installMenu(new Menu(
						Text.Mode,
						new MenuItem[] {
								new SimpleMenuButton(
										Text.Antenna_slash_n_Cable,
										getContextString("antennaCable"),
										createAntennaMenu()),
								new SimpleMenuButton(
										Text.Spectrum_n_Analyzer_slash_n_Tools,
										getContextString("tools"),
										new Menu(
												Text.Tools,
												new MenuItem[] {
														ScreenButton
																.newLoadingButton(
																		Text.Spectrum_n_Analyzer,
																		"spectrum"),
														ScreenButton
																.newLoadingButton(
																		Text.Channel_n_Scanner,
																		"chScan"),
														ScreenButton
																.newLoadingButton(
																		Text.Adjacent_n_Channel_n_Power,
																		"adjChan"),
														ScreenButton
																.newLoadingButton(
																		Text.Signal_n_Generator,
																		"source"),
														null,
														null,
														DisplayTestScreen.createExtrasButton(getContextId()),
														})),
								ScreenButton.newLoadingButton(Text.Power_n_Meter,
										"pwrMeter"),
								new SimpleMenuButton(
										Text.Backhaul,
										getContextString("backhaul"),
										new Menu(
												Text.Backhaul,
												new MenuItem[] {
														ScreenButton
																.newLoadingButton(
																		Text.T1_n_Analyzer,
																		"t1Analyzer"),
														ScreenButton
																.newLoadingButton(
																		Text.E1_n_Analyzer,
																		"e1Analyzer"), })),
								new SimpleMenuButton(
										Text.TX_n_Analyzer,
										getContextString("txAnalyzer"),
										new Menu(
												Text.TX_Analyzer,
												new MenuItem[] {
														ScreenButton
																.newLoadingButton(
																		Text.CDMA_n_Analyzer,
																		"cdmaAn"),
														ScreenButton
																.newLoadingButton(
																		Text.W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Analyzer,
																		"umtsAn"),
														ScreenButton
																.newLoadingButton(
																		Text.GSM_n_Analyzer,
																		"gsmAn"), })),
								new SimpleMenuButton(
										Text.Over_n_Air,
										getContextString("overAir"),
										new Menu(
												Text.Over_Air,
												new MenuItem[] {
														ScreenButton
																.newLoadingButton(
																		Text.CDMA_n_Over_Air,
																		"cdmaOa"),
														ScreenButton
																.newLoadingButton(
																		Text.W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Over_Air,
																		"umtsOa"), })) }));
		// Emptied because this screen places nothing in the right-hand menu.
		screenManager.getRightMenuPanel().clear();
		screenManager.installDisplay(getSplashScreen());
	}

	/**
	 * Package-private factory for the four-entry antenna and cable submenu: two-port and one-port
	 * insertion loss, return loss and distance to fault, keyed antInsLoss, antSpInsLoss,
	 * antRetLoss and antDtf.
	 */
	Menu createAntennaMenu() {
		return new Menu(
				Text.Antenna_slash_Cable,
				new MenuItem[] {
						ScreenButton.newLoadingButton(
								Text.Two_Port_n_Insertion_n_Loss,
								"antInsLoss"),
						ScreenButton.newLoadingButton(
								Text.One_Port_n_Insertion_n_Loss,
								"antSpInsLoss"),
						ScreenButton.newLoadingButton(
								Text.Return_n_Loss, "antRetLoss"),
						ScreenButton.newLoadingButton(
								Text.Distance_To_n_Fault, "antDtf"), });
	}

}
