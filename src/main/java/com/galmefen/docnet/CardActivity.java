/*
 * Shows one document card. On creation it reads the folder and document from the launching intent,
 * publishes them to the application, wires listeners on the info and attachment-tab fragments, and
 * starts a CardLoadRequestTask through ReloadData. The task reports back through
 * onCardLoadRequestComplete, which stores the card and refreshes the header, the two phone action
 * buttons and the fragments. The fields isDocumentsShowed and isInfoShowed are shared by
 * updateHeader, the caption's touch handler and setSlideTopVisibility. Once documents are
 * requested, the header caption becomes a drag-and-tap handle that slides the info panel up or
 * down. An action finished in the info fragment either closes the activity or reloads the card.
 */
package com.galmefen.docnet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmefen.docnet.fragments.CardAttachmentTabsFragment;
import com.galmefen.docnet.fragments.CardAttachmentViewFragment;
import com.galmefen.docnet.fragments.CardDocFragment;
import com.galmefen.docnet.fragments.CardInfoFragment;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.CardInfo;
import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.services.CardLoadRequestTask;
import com.galmefen.docnet.utils.CommonUtils;

public class CardActivity extends FragmentActivity implements CardLoadRequestTask.CardLoadRequestCompleteListener
{
    /**
     * Set in onCreate and used as the Context inside anonymous listeners, where this would refer
     * to the listener itself.
     */
    public static CardActivity instance;
    /**
     * Written by each ReloadData call and read when a load completes, so the value read is
     * whatever the most recent ReloadData stored.
     */
    private boolean rebindAttachments = false;

    private CardInfoFragment fragmentCardInfo;
    private CardAttachmentViewFragment fragmentCardInfoView;
    private CardDocFragment fragmentCardDoc;
    private CardAttachmentTabsFragment fragmentCardDocsTabs;
    private ColorModelInfo colorModelInfo;

    private FolderInfo folder;
    private DocumentInfo document;
    private CardInfo card;

    /**
     * Becomes true once the info fragment requests the documents; from then on the header caption
     * carries the toggle icon and the touch handler.
     */
    private boolean isDocumentsShowed = false;
    /**
     * Whether the slide panel sits at its shown position; starts true and is flipped only by
     * toggleSlideTop.
     */
    private boolean isInfoShowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Devices whose resources set portrait_only are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        instance = this;
        setContentView(R.layout.activity_card);

        // Initialize fragments
        Intent data = getIntent();
        // folder must be present, since updateHeader and getFolderType read its fields without a
        // null check.
        folder = (FolderInfo)data.getSerializableExtra("folder_info");
        document = (DocumentInfo)data.getSerializableExtra("document_info");
        ((DocNetApplication) getApplication()).setCurrentDocument(document);
        ((DocNetApplication) getApplication()).setCurrentFolder(folder);
        // findFragmentById returns null when the layout has no such fragment, which the null
        // checks below allow for.
        fragmentCardInfo = (CardInfoFragment) getSupportFragmentManager().findFragmentById(R.id.card_info);
        fragmentCardInfoView = (CardAttachmentViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_card_attachment_view);
        fragmentCardDocsTabs = (CardAttachmentTabsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_card_attachment_tabs);

        if (fragmentCardInfo != null)
        {
            fragmentCardInfo.setOnActionCompletedListener(new CardInfoFragment.ActionCompletedListener()
            {
                @Override
                public void setOnActionCompleted(ActionInfo actionInfo, String result, boolean hasError)
                {
                    // Only an action that ran without error counts; the reload without attachments
                    // leaves the bound attachment tabs untouched.
                    if (actionInfo != null && !hasError)
                    {
                        // instance supplies the Context here because this refers to the anonymous
                        // listener.
                        Toast.makeText(instance, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                        ((DocNetApplication)getApplication()).setNeedDocumentListReload(true);

                        // Each action decides for itself whether the card closes after it runs.
                        if (actionInfo.isCloseCardAfterExecute())
                        {
                            finish();
                        }
                        else
                        {
                            ReloadData(false);
                        }
                    }
                }
            });
            fragmentCardInfo.setOnRequestDocumentLoadListener(new CardInfoFragment.DocumentLoadRequestListener()
            {
                @Override
                public void setOnRequestDocumentLoad(CardInfo cardInfo)
                {
                    // Binding the tabs here is how attachments get loaded when the first
                    // ReloadData left them out.
                    if (fragmentCardDocsTabs != null)
                        fragmentCardDocsTabs.BindFragmentToCardInfo(cardInfo);
                    // The flag must be set before updateHeader so that the caption gets its toggle
                    // icon and touch handler; the panel is also dimmed to 0.8 alpha over 300 ms.
                    isDocumentsShowed = true;
                    RelativeLayout slideTopLayout = (RelativeLayout)findViewById(R.id.slideTopLayout);
                    ViewPropertyAnimator viewPropertyAnimator = slideTopLayout.animate().setDuration(300);
                    viewPropertyAnimator.alpha(0.8f);

                    updateHeader();
                }
            });
        }
        if (fragmentCardDocsTabs != null)
        {
            // The tab position indexes straight into the current card's attachment list, so the
            // tabs are expected to have been bound from that same card.
            fragmentCardDocsTabs.setOnTabItemSelectedListener(new CardAttachmentTabsFragment.TabCallbackListener()
            {
                @Override
                public void onTabItemSelected(int nPosition)
                {
                    if (card != null && fragmentCardInfoView != null)
                    {
                        fragmentCardInfoView.BindFragmentToAttachmentInfo(card.getAttachments().get(nPosition));
                    }
                }
            });
        }

        // setStatusBarColor and setNavigationBarColor exist from API 21; the bar colours only show
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dn_backgroundToolbarColor));
            window.setNavigationBarColor(getResources().getColor(R.color.dn_cardBgColor));
        }
        // The header is drawn once before any card arrives, so its caption starts empty.
        updateHeader();
        // When the info fragment offers a load-documents button, attachments are left out of the
        // first load and bound later through the document-load listener.
        ReloadData(!fragmentCardInfo.hasLoadDocButton());
    }

    /**
     * Delegates unchanged to the framework's view creation.
     */
    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs)
    {
        View view = super.onCreateView(name, context, attrs);
        return view;
    }

    /**
     * Rebuilds the header from folder and card on every call, so it is rerun after each successful
     * card load and when documents are first shown.
     */
    private void updateHeader()
    {
        colorModelInfo = new ColorModelInfo();

        RelativeLayout headerMainLeft = (RelativeLayout) findViewById(R.id.headerMainLeft);
        RelativeLayout headerMainRight = (RelativeLayout) findViewById(R.id.headerMainRight);
        ImageButton btnHeaderBack = (ImageButton)findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(btnHeaderBackClickListener);
        TextView headerFolderCaption = (TextView) findViewById(R.id.headerFolderCaption);
        if (headerFolderCaption != null)
        {
            headerFolderCaption.setText(folder.getTitle());
            headerFolderCaption.setOnClickListener(btnHeaderBackClickListener);
        }

        // Header colours are keyed by the folder's icon name, falling back to the "default" entry.
        ColorModelInfo.FolderColorInfo folderColorInfo = colorModelInfo.headerBgColorsMap.get(folder.getIcon());

        if (folderColorInfo == null) folderColorInfo = colorModelInfo.headerBgColorsMap.get("default");
        if (headerMainLeft != null) headerMainLeft.setBackgroundColor(folderColorInfo.getColorOne());
        if (headerMainRight != null) headerMainRight.setBackgroundColor(folderColorInfo.getColorTwo());

        TextView headerMainCaption = (TextView)findViewById(R.id.headerMainCaption);
        if (headerMainCaption != null)
        {
            if (card != null)
                headerMainCaption.setText(Html.fromHtml(card.getHeader()));
            else
                headerMainCaption.setText("");
            // The icon and touch handler are cleared first so that a rerun never leaves a stale
            // handler; they are added back only while documents are shown.
            headerMainCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            headerMainCaption.setOnTouchListener(null);
            if (isDocumentsShowed)
            {
                Drawable toggleIcon = ContextCompat.getDrawable(this, R.drawable.ic_navigation_expand_more);
                toggleIcon.setColorFilter(getResources().getColor(R.color.White_Snow), PorterDuff.Mode.SRC_IN);
                headerMainCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, toggleIcon, null);

                final CardActivity activity = this;
                // Every event is consumed; returning true on ACTION_DOWN is what lets the view
                // receive the following MOVE and UP events.
                headerMainCaption.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        RelativeLayout slideTopLayout = (RelativeLayout) findViewById(R.id.slideTopLayout);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideTopLayout.getLayoutParams();
                        // Worked example at 3x density on a 1920 px tall screen: 100 dp is 300 px,
                        // so the info height is 1620 and the hidden top margin is -1620.
                        int paddingTop = CommonUtils.toPixels(100, getResources().getDisplayMetrics());
                        Point screenSize = new CommonUtils(activity).getScreenDimensions();
                        int infoScreenHeight = screenSize.y - paddingTop;
                        int topLayoutPadding = -infoScreenHeight;

                        if (event.getAction() == MotionEvent.ACTION_MOVE)
                        {
                            // Dragging moves the panel only while it is hidden: its top margin
                            // starts at minus the info height and follows the finger's y.
                            if (!isInfoShowed)
                            {
                                // The touch's y, relative to the touched view.
                                int newTopPadding = (int)event.getAxisValue(MotionEvent.AXIS_Y);
                                newTopPadding = topLayoutPadding + newTopPadding;
                                // Continuing the example, a touch at y 500 gives a margin of
                                // -1120, which is applied because it is less than 300.
                                if (newTopPadding < paddingTop)
                                {
                                    layoutParams.setMargins(0, newTopPadding, 0, 0);
                                    slideTopLayout.setLayoutParams(layoutParams);
                                }
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // Any release toggles the panel, whether or not the finger moved.
                            toggleSlideTop();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Fills the two action buttons from the card's first two actions; it needs card to be loaded
     * and is called only from onCardLoadRequestComplete.
     */
    private void updatePhoneActionButtons()
    {
        ImageButton action1 = (ImageButton) findViewById(R.id.buttonAction1);
        ImageButton action2 = (ImageButton) findViewById(R.id.buttonAction2);

        LinearLayout viewButtons = (LinearLayout) findViewById(R.id.viewButtons);
        if (viewButtons != null)
        {
            if (card.getActions().size() > 0)
            {
                viewButtons.setVisibility(View.VISIBLE);
                // Both buttons are hidden first, so a card with a single action shows only
                // action1.
                action1.setVisibility(View.GONE);
                action2.setVisibility(View.GONE);
                if (card.getActions().size() > 0)
                {
                    ActionInfo actionInfo = card.getActions().get(0);
                    // Icons come from the application's cache; when none is cached, the button
                    // keeps its current image.
                    Bitmap bitmap = ((DocNetApplication) getApplication()).getCachedIconResource(actionInfo.getIcon());
                    if (bitmap != null) action1.setImageBitmap(bitmap);
                    action1.setVisibility(View.VISIBLE);
                    // Both buttons share the info fragment's click listener and carry their own
                    // ActionInfo as tag.
                    action1.setOnClickListener(fragmentCardInfo.actionButtonClickListener);
                    action1.setTag(actionInfo);
                }
                if (card.getActions().size() > 1)
                {
                    ActionInfo actionInfo = card.getActions().get(1);
                    Bitmap bitmap = ((DocNetApplication) getApplication()).getCachedIconResource(actionInfo.getIcon());
                    if (bitmap != null) action2.setImageBitmap(bitmap);
                    action2.setVisibility(View.VISIBLE);
                    action2.setOnClickListener(fragmentCardInfo.actionButtonClickListener);
                    action2.setTag(actionInfo);
                }
            } else viewButtons.setVisibility(View.GONE);
        }
    }

    /**
     * The field initializer runs at construction, before onCreate, so updateHeader can attach this
     * listener to both the back button and the folder caption.
     */
    private View.OnClickListener btnHeaderBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            finish();
        }
    };

    /**
     * Stores includeAttachments first because the completion callback reads it, then starts a
     * CardLoadRequestTask with this activity as both context and listener; the result arrives in
     * onCardLoadRequestComplete.
     */
    public void ReloadData(boolean includeAttachments)
    {
        rebindAttachments = includeAttachments;
        CardLoadRequestTask cardLoadRequestTask = new CardLoadRequestTask(this, this);
        cardLoadRequestTask.Execute(folder, document);
    }

    /**
     * Animates the slide panel's top over 500 ms: to 100 dp when visible, or to minus its current
     * height so that it sits wholly above its parent.
     */
    private void setSlideTopVisibility(boolean visible)
    {
        TextView headerMainCaption = (TextView)findViewById(R.id.headerMainCaption);
        RelativeLayout slideTopLayout = (RelativeLayout)findViewById(R.id.slideTopLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideTopLayout.getLayoutParams();

        int paddingTop = CommonUtils.toPixels(100, getResources().getDisplayMetrics());
        Point screenSize = new CommonUtils(this).getScreenDimensions();
        int infoScreenHeight = screenSize.y - paddingTop ;
        // The panel's height is the screen height less 100 dp and a further 60 px.
        int panelHeight = infoScreenHeight-60;

        // Read before height is reassigned: hiding places the panel's top at minus its laid-out
        // height (the params hold match_parent until the first toggle).
        int topLayoutPadding = -slideTopLayout.getHeight();
        layoutParams.height = panelHeight;
        ViewPropertyAnimator viewPropertyAnimator = slideTopLayout.animate().setDuration(500);
        int newPadding = visible ? paddingTop : topLayoutPadding;

        viewPropertyAnimator.y(newPadding);

        // The icon follows isInfoShowed as toggleSlideTop has already flipped it: expand_more
        // while shown and expand_less while hidden; while no documents are shown, the icon is
        // removed.
        Drawable toggleIcon = ContextCompat.getDrawable(this, isInfoShowed ? R.drawable.ic_navigation_expand_more : R.drawable.ic_navigation_expand_less);
        toggleIcon.setColorFilter(getResources().getColor(R.color.White_Snow), PorterDuff.Mode.SRC_IN);
        if (!isDocumentsShowed) toggleIcon = null;
        headerMainCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, toggleIcon, null);
    }

    /**
     * The flag is flipped before setSlideTopVisibility runs, because that method reads it to pick
     * the icon.
     */
    private void toggleSlideTop()
    {
        isInfoShowed = !isInfoShowed;
        setSlideTopVisibility(isInfoShowed);
    }

    @Override
    public void onCardLoadRequestComplete(CardInfo result, boolean hasErrors)
    {
        // On error the previous card and views stay as they are.
        if (!hasErrors)
        {
            // card is assigned before updateHeader and updatePhoneActionButtons, which both read
            // it.
            card = result;
            updateHeader();
            updatePhoneActionButtons();
            if (fragmentCardInfo != null)
                fragmentCardInfo.BindFragmentToCardInfo(result);
            // Tabs are rebound only when the request asked for attachments, so a reload after an
            // action keeps the current tabs.
            if (rebindAttachments && fragmentCardDocsTabs != null)
                fragmentCardDocsTabs.BindFragmentToCardInfo(result);
        }
    }

    public DocumentInfo getDocumentInfo()
    {
        return document;
    }

    /**
     * Returns the folder's name; there is no separate type field.
     */
    public String getFolderType()
    {
        return folder.getName();
    }

    public CardInfo getCard()
    {
        return card;
    }
}
