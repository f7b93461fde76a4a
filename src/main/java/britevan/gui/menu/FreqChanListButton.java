package britevan.gui.menu;

import britevan.gui.ActuatorEditor;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A list button for an editable list of frequencies or channels. The list screen can insert a
 * new item (made by the NewItemCreator), delete the selected one and edit it (in the units of a
 * new item); every change is handed to the persistor, which stores the list in the settings.
 */
public class FreqChanListButton extends ListButton {
    private final ItemSelectionListener persistor;
    private final NewItemCreator creator;

    public FreqChanListButton(String title, String contextString, ModelGetter modelGetter,
            ItemSelectionListener persistor, NewItemCreator creator) {
        // No selection listener is registered; edits go straight to the persistor through
        // changed().
        super(title, contextString, modelGetter, null);
        this.persistor = persistor;
        this.creator = creator;
    }

    protected MenuItem[] createEditItems(final ListScreen screen) {
        // the value typed in the editor goes to the selected item
        final LongActuator entry = (LongActuator) creator.createNewItem();
        entry.setLabel(Text.Edit);
        // The editor starts on the selected item's value, if there is one.
        if (selectedItem(screen) != null) entry.setValue(selectedItem(screen).longValue());
        entry.addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                LongActuator item = selectedItem(screen);
                // Only a differing value is written. Setting the editor from the item in press()
                // therefore counts as no change and is not persisted.
                if (item != null && item.longValue() != entry.longValue()) {
                    item.setValue(entry.longValue());
                    changed(screen, screen.getSelectedIndex());
                }
            }
        });
        return new MenuItem[] {
            new PushButton(Text.Insert_Row, getContextString(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // With nothing selected (-1), the new item goes to the top.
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
                    // After deleting the last item the selection moves up one. On an emptied list
                    // it is -1, and the persistor gets a null value.
                    changed(screen, Math.min(i, getModel().size() - 1));
                }
            }),
            new ActuatorEditor(entry, getContextString()) {
                public void press() {
                    LongActuator item = selectedItem(screen);
                    // With nothing selected the editor does not open.
                    if (item == null) return;
                    entry.setValue(item.longValue());
                    super.press();
                }
            },
        };
    }

    private LongActuator selectedItem(ListScreen screen) {
        int i = screen.getSelectedIndex();
        return i < 0 ? null : (LongActuator) getModel().getItem(i);
    }

    private void changed(ListScreen screen, int index) {
        screen.reload();
        screen.setSelectedIndex(index);
        setSelectedIndex(index);
        // Index and old index are the same, as this event reports a change, not a move.
        persistor.itemSelected(new ItemSelectionEvent(this, getModel(), index, index,
                index >= 0 ? getModel().getItem(index) : null));
    }
}
