/*
 * On each press, a button built with a ModelGetter first fetches a fresh list. It then pushes a
 * ListScreen that copies the items into a JList and opens on the remembered selectedIndex. That
 * screen's menu has Select in the first slot, the subclass's edit items after it and a return key
 * in the last slot. Choosing pops the screen and then calls select, which stores the index,
 * updates the button's text and tells each listener the new and old index.
 */
package britevan.gui.menu;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.widgets.EListModel;
import britevan.measurement.SettingsModel;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A soft key that shows a list in the display area. The arrow keys move the selection, Select
 * (or Enter) tells the item selection listeners and goes back.
 */
public class ListButton extends MenuItem {
    /** Gives the list each time the button is pressed. */
    public interface ModelGetter {
        EListModel getModel();
    }

    /**
     * Stays null until the first press when the button was built with a ModelGetter;
     * updateBodyText shows empty text in that case.
     */
    private EListModel model;
    private ModelGetter modelGetter;
    private final Vector listeners = new Vector();
    private boolean drawSelectedItem = true;
    private int selectedIndex = 0;
    private ListCellRenderer cellRenderer;

    public ListButton(String title, String contextString, EListModel model, SettingsModel settings, String field,
            ItemSelectionListener listener) {
        super(title, contextString);
        this.model = model;
        if (listener != null) addItemSelectionListener(listener);
        // With a fixed model the selected item can be shown on the button at once.
        updateBodyText();
    }

    public ListButton(String title, String contextString, ModelGetter modelGetter, ItemSelectionListener listener) {
        super(title, contextString);
        this.modelGetter = modelGetter;
        if (listener != null) addItemSelectionListener(listener);
    }

    public void addItemSelectionListener(ItemSelectionListener l) {
        listeners.addElement(l);
    }

    /** Whether the selected item is shown on the button. */
    public void setDrawSelectedItem(boolean draw) {
        drawSelectedItem = draw;
        updateBodyText();
    }

    public void setCellRenderer(ListCellRenderer renderer) {
        cellRenderer = renderer;
    }

    /** The index the list opens on, shown on the button; tells no one. */
    protected void setSelectedIndex(int index) {
        selectedIndex = index;
        updateBodyText();
    }

    public EListModel getModel() {
        return model;
    }

    private void updateBodyText() {
        // The item is drawn only when drawing is on, a model exists and the index is below its
        // size. For example, selectedIndex 3 on a three item list shows empty text.
        if (drawSelectedItem && model != null && selectedIndex < model.size()) {
            setBodyText(String.valueOf(model.getItem(selectedIndex)));
        } else {
            setBodyText("");
        }
    }

    public void press() {
        // Fetching on every press makes the screen show the list as it is now, not as it was at
        // the last press.
        if (modelGetter != null) model = modelGetter.getModel();
        getScreenManager().pushScreen(new ListScreen());
    }

    /** Items added to the list screen's menu from slot 1 on; none here. */
    protected MenuItem[] createEditItems(ListScreen screen) {
        return new MenuItem[0];
    }

    /** Select the item at index: tell the listeners. */
    protected void select(int index) {
        // The previous index is kept so the event can carry both the old and the new index.
        int old = selectedIndex;
        selectedIndex = index;
        updateBodyText();
        ItemSelectionEvent e = new ItemSelectionEvent(this, model, index, old,
                index >= 0 && index < model.size() ? model.getItem(index) : null);
        // Listeners are called from a copy, so adding one during a call leaves this round
        // unchanged.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((ItemSelectionListener) copy.elementAt(i)).itemSelected(e);
        }
    }

    /**
     * The screen showing the list.
     */
    protected class ListScreen extends Screen {
        private final JList list = new JList();

        public void installScreen(ScreenManager screenManager) {
            super.installScreen(screenManager);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            if (cellRenderer != null) list.setCellRenderer(cellRenderer);
            reload();
            // A remembered index past the end is brought back to the last item. An empty model
            // gives -1, which leaves nothing selected.
            list.setSelectedIndex(Math.min(selectedIndex, model.size() - 1));
            MenuItem[] items = new MenuItem[MenuPanel.SLOTS];
            items[0] = new PushButton(Text.Select, getContextString("select"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose();
                }
            });
            MenuItem[] edit = createEditItems(this);
            // Edit items fill at most slots 1 to SLOTS-2, so they never cover the return key in
            // the last slot; any extra items are dropped.
            System.arraycopy(edit, 0, items, 1, Math.min(edit.length, MenuPanel.SLOTS - 2));
            items[MenuPanel.SLOTS - 1] = PushButton.createPopScreenReturnButton(screenManager);
            screenManager.installRightMenu(new Menu(getText(), items));
            screenManager.installDisplay(new JScrollPane(list));
        }

        /** Show the model's items again. */
        public void reload() {
            DefaultListModel lm = new DefaultListModel();
            for (int i = 0; i < model.size(); i++) lm.addElement(model.getItem(i));
            // Setting a new model clears the JList's selection, so callers set it again after
            // reload.
            list.setModel(lm);
        }

        public int getSelectedIndex() {
            return list.getSelectedIndex();
        }

        public void setSelectedIndex(int i) {
            list.setSelectedIndex(i);
            list.ensureIndexIsVisible(i);
        }

        void move(int step) {
            int i = list.getSelectedIndex() + step;
            // Moves past either end are ignored, so the selection stops on the first or last item.
            if (i >= 0 && i < model.size()) setSelectedIndex(i);
        }

        void choose() {
            int i = list.getSelectedIndex();
            // The index is read before the pop, so listeners run with the list screen already
            // gone. With nothing selected (-1), only the pop happens.
            getScreenManager().popScreen();
            if (i >= 0) select(i);
        }

        /**
         * Keys other than up, down and Enter are left unconsumed.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                move(-1);
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                move(1);
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                choose();
                e.consume();
            }
        }
    }
}
