package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.util.Text;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * This class displays the copyrights in an HTML Renderer
 *
 */
public class Copyrights extends JPanel {
	
	/**
	 * The html renderer component
	 */
	private HTMLRenderer htmlRenderer = new HTMLRenderer();
	
	/**
	 * Create an instance of this class
	 */
	public Copyrights() {
		// BorderLayout lets the renderer fill the whole panel.
		setLayout(new BorderLayout());
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body><h1>").append(Text.Copyrights)
				.append("</h1><br>")
				.append(Text.CopyrightNotice)
				.append("</body></html>");
        htmlRenderer.setText(sb.toString());		
		add( htmlRenderer);
		// Rendered after the text is set and the component is added.
		htmlRenderer.render();
	}
}
