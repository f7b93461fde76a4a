package britevan.gui.menu;

import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A list button for an editable list of frequencies or channels. The list screen can insert a
 * new item (made by the NewItemCreator) and delete the selected one; every change is handed to
 * the persistor, which stores the list in the settings.
 */
public class FreqChanListButton extends ListButton {
    private final ItemSelectionListener persistor;
    private final NewItemCreator creator;

    public FreqChanListButton(String title, String contextString, ModelGetter modelGetter,
            ItemSelectionListener persistor, NewItemCreator creator) {
        super(title, contextString, modelGetter, null);
        this.persistor = persistor;
        this.creator = creator;
    }

    protected MenuItem[] createEditItems(final ListScreen screen) {
        return new MenuItem[] {
            new PushButton(Text.Insert_Row, getContextString(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int i = Math.max(0, screen.getSelectedIndex());
                    getModel().insertItem(i, creator.createNewItem());
                    changed(screen, i);
                }
            }),
            new PushButton(Text.Delete, getContextString(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int i = screen.getSelectedIndex();
                    if (i < 0) return;
                    getModel().deleteItem(i);
                    changed(screen, Math.min(i, getModel().size() - 1));
                }
            }),
        };
    }

    private void changed(ListScreen screen, int index) {
        screen.reload();
        screen.setSelectedIndex(index);
        persistor.itemSelected(new ItemSelectionEvent(this, getModel(), index, index,
                index >= 0 ? getModel().getItem(index) : null));
    }
}
