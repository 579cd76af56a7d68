/*
 * Shows the stored message templates on the newer watch control, first as a list and then, for a
 * chosen entry, as a one-per-screen gallery, and hands the picked text to the parent Controller.
 * The constructor copies the non-null inherited messages. refresh tells the parent which layout to
 * show, how many rows it has and where to scroll, and the parent then calls onRequestListItem for
 * each row it needs. The inherited entryIndex and detailScreen fields carry the selection and the
 * current screen between these callbacks and the click, back, menu and touch handlers.
 */
package eir.writer.email;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;
import java.util.List;

public class SubcontrolTemplates2 extends AbstractTemplates {

    /**
     * Ids sent with the menu bundles in showMenu and matched again in onMenuItemSelected, so the
     * two methods must stay in step.
     */
    private static final int MENU_ITEM_CANCEL = 0;
    private static final int MENU_ITEM_SELECT_TEMPLATE = 1;

    /**
     * Holds only the non-null messages, in their original order, so list positions index this list
     * and not messages: for messages {"a", null, "b"}, position 1 is "b".
     */
    private List<String> templates = new ArrayList<String>();

    public SubcontrolTemplates2(final Context context, final Controller parent) {
        super(context, parent);
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null) {
                templates.add(messages[i]);
            }
        }
    }

    @Override
    void refresh() {
        // With nothing to show, a count of 1 still makes the parent request position 0, which
        // onRequestListItem fills with the placeholder row.
        if (templates.isEmpty()) {
            parent.displayLayout(R.layout.list_layout, null);
            parent.sendToLayoutListCount(R.id.listView, 1);
            parent.sendToLayoutListPosition(R.id.listView, 0);
        } else if (detailScreen) {
            parent.displayLayout(R.layout.gallery_layout, null);
            parent.sendToLayoutListCount(R.id.gallery, templates.size());
            parent.sendToLayoutListPosition(R.id.gallery, entryIndex);
        } else {
            parent.displayLayout(R.layout.list_layout, null);
            parent.sendToLayoutListCount(R.id.listView, templates.size());
            parent.sendToLayoutListPosition(R.id.listView, entryIndex);
        }
    }

    @Override
    public void onRequestListItem(int layoutReference, int position) {
        // The placeholder row reuses the list item layout but shows the no-templates string; when
        // templates exist, a position outside 0 to size-1 matches neither branch and nothing is
        // sent.
        if (templates.isEmpty() && position == 0) {
            ControlListItem listItem = new ControlListItem();
            listItem.layoutReference = R.id.listView;
            listItem.dataXmlLayout = R.layout.list_item;
            listItem.listItemId = position;
            listItem.listItemPosition = position;
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("layout_reference", R.id.title);
            dataBundle.putString("text_from extension", context.getString(R.string.no_templates));
            listItem.layoutData = new Bundle[1];
            listItem.layoutData[0] = dataBundle;
            parent.sendToLayoutListItem(listItem);
        } else if (position >= 0 && position < templates.size()) {
            ControlListItem dataItem;
            // The view that asks for the row decides its form, so the same position becomes either
            // a list row or a gallery page.
            if (layoutReference == R.id.gallery) {
                dataItem = createGalleryItem(position);
            } else {
                dataItem = createListItem(position);
            }
            if (dataItem != null) {
                parent.sendToLayoutListItem(dataItem);
            }
        }
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        super.onListItemSelected(listItem);
        // Keeps entryIndex on the highlighted row so that a later choice acts on that entry.
        entryIndex = listItem.listItemPosition;
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType,
            int itemLayoutReference) {
        entryIndex = listItem.listItemPosition;
        // The placeholder shown when there are no templates opens and chooses nothing.
        if (!detailScreen && !templates.isEmpty()) {
            // Click type 0 opens the gallery at the clicked entry, and click type 1 picks that
            // entry's text straight from the list; on the gallery screen a click only updates
            // entryIndex.
            if (clickType == 0) {
                detailScreen = true;
                refresh();
            } else if (clickType == 1) {
                parent.setMessageContents(templates.get(entryIndex));
            }
        }
    }

    /**
     * Builds one list row whose single data bundle puts the template text into the R.id.title
     * view; the id and the position are both the template's index, which onListItemClick reads
     * back.
     */
    private ControlListItem createListItem(final int position) {
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = R.id.listView;
        listItem.dataXmlLayout = R.layout.list_item;
        listItem.listItemId = position;
        listItem.listItemPosition = position;
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("layout_reference", R.id.title);
        dataBundle.putString("text_from extension", templates.get(position));
        listItem.layoutData = new Bundle[1];
        listItem.layoutData[0] = dataBundle;
        return listItem;
    }

    /**
     * Same shape as createListItem, but aimed at the gallery view and the gallery item layout.
     */
    private ControlListItem createGalleryItem(final int position) {
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = R.id.gallery;
        listItem.dataXmlLayout = R.layout.gallery_item;
        listItem.listItemId = position;
        listItem.listItemPosition = position;
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("layout_reference", R.id.title);
        dataBundle.putString("text_from extension", templates.get(position));
        listItem.layoutData = new Bundle[1];
        listItem.layoutData[0] = dataBundle;
        return listItem;
    }

    @Override
    int getHeight() {
        return SubcontrolWriter2.getSupportedControlHeight(context);
    }

    @Override
    int getWidth() {
        return SubcontrolWriter2.getSupportedControlWidth(context);
    }

    @Override
    public void onBack() {
        // Back first steps from the gallery to the list, keeping entryIndex, and leaves the
        // template picker through cancelTemplate only from the list.
        if (detailScreen) {
            detailScreen = false;
            refresh();
        } else {
            parent.cancelTemplate();
        }
    }

    @Override
    public void showMenu() {
        // The menu exists only on the gallery screen, with the choose item first and cancel
        // second.
        if (detailScreen) {
            Bundle[] data = new Bundle[2];
            Bundle selectBundle = new Bundle();
            selectBundle.putInt("menuItemId", MENU_ITEM_SELECT_TEMPLATE);
            selectBundle.putString("menuItemText",
                    context.getString(R.string.choose_template));
            data[0] = selectBundle;
            Bundle cancelBundle = new Bundle();
            cancelBundle.putInt("menuItemId", MENU_ITEM_CANCEL);
            cancelBundle.putString("menuItemText",
                    context.getString(android.R.string.cancel));
            data[1] = cancelBundle;
            parent.displayMenu(data);
        }
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        // Picks the entry last recorded in entryIndex; any other id is ignored.
        if (menuItem == MENU_ITEM_SELECT_TEMPLATE) {
            parent.setMessageContents(templates.get(entryIndex));
        } else if (menuItem == MENU_ITEM_CANCEL) {
            parent.cancelTemplate();
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        super.onTouch(event);
        // A long press on the bottom strip of the screen picks the current template
        final int pressOffset = 40;
        // Action 1 is a long press, as on the first watch's template list; a press or release
        // inside the strip does not choose. With height 176 the strip is y above 136.
        if (event.getY() > getHeight() - pressOffset && event.getAction() == 1
                && !templates.isEmpty()) {
            // This also runs on the list screen, where it picks the selected template.
            parent.setMessageContents(templates.get(entryIndex));
        }
    }

}
