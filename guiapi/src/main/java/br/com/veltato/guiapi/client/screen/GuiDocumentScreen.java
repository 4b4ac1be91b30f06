/*
 * Renders a server-supplied GuiDocument tree as an interactive client screen and turns user input
 * into GuiActionPayload messages for one GUI session. Each build in method_25426 resets per-build
 * state, hydrates text, applies window layout overrides, computes layout and content scales,
 * resolves the theme, then walks the node tree through buildNode, layoutColumn and layoutRow,
 * which hand Bounds to builders that register renderables and widgets into a base or popup layer
 * chosen by buildLayer. State that must survive rebuilds (scroll offsets, zoom and rotation, field
 * drafts, focus, popup timers) lives in maps keyed by node id and is purged when the id stops
 * appearing. Input handlers try modal popups, scroll bars, portraits and item icons before
 * deferring to the superclass, and text fields commit on debounce, commit keys, blur or before
 * another action is sent.
 */
package br.com.veltato.guiapi.client.screen;

import br.com.veltato.guiapi.api.GuiScreenKey;
import br.com.veltato.guiapi.api.GuiSessionId;
import br.com.veltato.guiapi.api.GuiTheme;
import br.com.veltato.guiapi.client.text.GuiStyledText;
import br.com.veltato.guiapi.client.text.GuiTextRenderer;
import br.com.veltato.guiapi.client.theme.GuiThemeLoader;
import br.com.veltato.guiapi.client.widget.CbbButton;
import br.com.veltato.guiapi.client.widget.CbbSidebarListWidget;
import br.com.veltato.guiapi.client.widget.CbbTableWidget;
import br.com.veltato.guiapi.client.widget.CbbTextField;
import br.com.veltato.guiapi.client.widget.CbbTextScrollWidget;
import br.com.veltato.guiapi.client.widget.GuiHorizontalScrollBar;
import br.com.veltato.guiapi.client.widget.GuiScrollBar;
import br.com.veltato.guiapi.client.widget.GuiShapeRenderer;
import br.com.veltato.guiapi.client.widget.GuiTextures;
import br.com.veltato.guiapi.document.GuiActionDescriptor;
import br.com.veltato.guiapi.document.GuiBackdropStyle;
import br.com.veltato.guiapi.document.GuiBox;
import br.com.veltato.guiapi.document.GuiCobblemonPortraitRenderConfig;
import br.com.veltato.guiapi.document.GuiCornerRadii;
import br.com.veltato.guiapi.document.GuiDocument;
import br.com.veltato.guiapi.document.GuiDocumentLayout;
import br.com.veltato.guiapi.document.GuiFieldCommitPolicy;
import br.com.veltato.guiapi.document.GuiFieldInputRules;
import br.com.veltato.guiapi.document.GuiInsets;
import br.com.veltato.guiapi.document.GuiItemIcon;
import br.com.veltato.guiapi.document.GuiItemIconRenderConfig;
import br.com.veltato.guiapi.document.GuiMessagePopup;
import br.com.veltato.guiapi.document.GuiMinecraftGuiScaleConfig;
import br.com.veltato.guiapi.document.GuiNode;
import br.com.veltato.guiapi.document.GuiPanelStyle;
import br.com.veltato.guiapi.document.GuiPatch;
import br.com.veltato.guiapi.document.GuiPopup;
import br.com.veltato.guiapi.document.GuiProgressBarStyle;
import br.com.veltato.guiapi.document.GuiTextStyle;
import br.com.veltato.guiapi.document.GuiViewportScaleResolver;
import br.com.veltato.guiapi.network.GuiActionPayload;
import br.com.veltato.guiapi.network.GuiClientClosedPayload;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.gui.TypeIcon;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_8765;

/**
 * One instance serves a single session id and screen key for its lifetime; the document field is
 * replaced by patches and is also rewritten in place by text hydration and by window layout
 * overrides.
 */
@Environment(EnvType.CLIENT)
public final class GuiDocumentScreen extends class_437 {
    /**
     * Fallback per-action throttle in milliseconds, used only when neither the action-specific nor
     * the default cooldown metadata key holds a parseable integer; sendAction drops a repeat of
     * the same action id inside this window.
     */
    private static final long ACTION_CLICK_COOLDOWN_MS = 50L;
    /**
     * Passed to the superclass render instead of the real mouse position while a modal popup is
     * active, so base widgets drawn under the popup see the pointer far outside any bounds.
     */
    private static final int SUPPRESSED_MOUSE_COORD = -1_000_000;
    /**
     * The popup backdrop is translated to this depth and popup content to POPUP_CONTENT_Z above
     * it, so content always draws over both the dim fill and the base layer.
     */
    private static final float POPUP_BACKDROP_Z = 200.0F;
    private static final float POPUP_CONTENT_Z = 240.0F;
    /**
     * Rotation change per pixel of drag, in the same units as RotationState; a 10 pixel horizontal
     * drag adds 7.5 to rotationY when not inverted.
     */
    private static final float PORTRAIT_MOUSE_ROTATION_SENSITIVITY = 0.75F;
    /**
     * Zoom added or removed per scroll notch; adjustPortraitZoom clamps the result to the 0.50 to
     * 2.50 range, so twenty notches up from 1.0 stop at 2.50.
     */
    private static final float PORTRAIT_ZOOM_STEP = 0.10F;
    /**
     * Item icons use their own sensitivity and step constants, currently equal to the portrait
     * ones, so either kind can be tuned without affecting the other.
     */
    private static final float ITEM_MOUSE_ROTATION_SENSITIVITY = 0.75F;
    private static final float ITEM_ZOOM_STEP = 0.10F;
    /**
     * A payload whose string entry under this key names a known local action is handled entirely
     * on the client by handleClientLocalAction and never reaches the server or the cooldown table.
     */
    private static final String LOCAL_ACTION_KEY = "client_local_action";
    private static final String LOCAL_ACTION_PORTRAIT_ZOOM = "portrait_zoom";
    private static final String LOCAL_ACTION_PORTRAIT_ID_KEY = "portrait_id";
    private static final String LOCAL_ACTION_ITEM_ZOOM = "item_zoom";
    private static final String LOCAL_ACTION_ITEM_ID_KEY = "item_icon_id";
    /**
     * Float entry read from local zoom payloads; it is added to the current zoom before clamping,
     * exactly like one scroll step.
     */
    private static final String LOCAL_ACTION_ZOOM_DELTA_KEY = "zoom_delta";
    /**
     * Metadata key holding a default cooldown in milliseconds for every action that has no
     * action-specific key; negative values clamp to zero, which disables throttling.
     */
    private static final String ACTION_COOLDOWN_DEFAULT_METADATA_KEY = "interaction.cooldown.default_ms";
    /**
     * Prefixed to the action id to form the per-action cooldown key, so action id "buy" reads
     * "interaction.cooldown.action.buy" before falling back to the default key.
     */
    private static final String ACTION_COOLDOWN_ACTION_METADATA_PREFIX = "interaction.cooldown.action.";
    /**
     * Fill and outline colors for the debug overlay drawn by renderPortraitInteractionArea, shared
     * by portraits and item icons.
     */
    private static final int PORTRAIT_INTERACTION_AREA_FILL = 0x2248B4FF;
    private static final int PORTRAIT_INTERACTION_AREA_OUTLINE = 0xCC48B4FF;

    private final GuiSessionId sessionId;
    private final GuiScreenKey screenKey;
    /**
     * Replaced by applyPatch and also reassigned during builds, when hydration or
     * applyWindowLayoutOverrides produce a new document object.
     */
    private GuiDocument document;
    /**
     * Set by applyDocumentTheme on every build; builders capture colors from it at build time, so
     * a theme change is only seen after the next build.
     */
    private GuiTheme resolvedTheme = GuiTheme.defaultTheme();
    /**
     * Set only by closeFromServer; method_25419 checks it to avoid echoing a closed notification
     * back for a close the server started.
     */
    private boolean closeFromServer;
    /**
     * Incremented once per method_25393 call; field debounce and message popup lifetimes are both
     * measured against it in ticks.
     */
    private long tickCounter;
    /**
     * Revision for which sourceLayout was captured; Long.MIN_VALUE forces the next
     * applyWindowLayoutOverrides call to recapture the layout from the document.
     */
    private long sourceLayoutRevision = Long.MIN_VALUE;
    /**
     * Layout exactly as received from the server; window rules resolve against this copy rather
     * than the document's current layout, so overrides never compound across rebuilds.
     */
    private GuiDocumentLayout sourceLayout = GuiDocumentLayout.DEFAULT;

    /**
     * Multiplier for geometry applied through scaled(); derived from viewport size and layout by
     * resolveLayoutScale on each build.
     */
    private float layoutScale = 1.0F;
    /**
     * Multiplier for text and text-relative spacing; equals layoutScale only in UNIFORM responsive
     * mode and can be further multiplied by a gui scale rule's text scale.
     */
    private float contentScale = 1.0F;

    /**
     * Insertion order follows build order, so commitFocusedField, tick commits and outside-click
     * commits visit fields in document order; rebuilt from scratch each build.
     */
    private final Map<String, FieldBinding> fieldBindings = new LinkedHashMap<>();
    /**
     * Base-layer widgets are tracked separately so withBaseWidgetsInputSuspended can temporarily
     * deactivate exactly these while a modal popup is open.
     */
    private final List<class_339> baseWidgets = new ArrayList<>();

    /**
     * Everything built in the popup layer, including popup widgets, is drawn by renderPopupLayer
     * at raised depth rather than through the inherited render path.
     */
    private final List<class_4068> popupDrawables = new ArrayList<>();
    private final List<class_339> popupWidgets = new ArrayList<>();

    private Bounds rootBounds;
    private PopupView activePopupView;
    private List<GuiMessagePopupRenderer.View> activeMessageViews = List.of();
    /**
     * Tick at which each message popup id was first shown; entries appear on first layout and are
     * removed by purgeMessagePopupTimers when the popup expires or stops being visible.
     */
    private final Map<String, Long> messagePopupShownAtTick = new HashMap<>();
    /**
     * Ids of message popups that expired; they stay hidden while the document still marks them
     * visible and are forgotten once the server hides them.
     */
    private final Set<String> dismissedMessagePopupIds = new HashSet<>();
    /**
     * Per action id, the wall-clock millisecond before which a repeat of that action is dropped.
     */
    private final Map<String, Long> actionCooldownUntilMs = new HashMap<>();
    /**
     * Filled by captureFieldDraftState just before a rebuild, read by the text and number field
     * builders, then cleared at the end of the build so drafts never leak into a later one.
     */
    private final Map<String, String> pendingDraftValues = new HashMap<>();
    /**
     * Scroll positions counted in children, not pixels, keyed by node id; kept across rebuilds and
     * dropped by purgeDetachedScrollState when the panel is not built.
     */
    private final Map<String, Integer> scrollPanelOffsets = new HashMap<>();
    private final Map<String, Integer> sidebarScrollOffsets = new HashMap<>();
    private final Map<String, Integer> tableScrollOffsets = new HashMap<>();
    /**
     * Only panels whose scrollbar is visible get a view; wheel, click and drag handling consult
     * this map, so a panel without a view never consumes scroll input.
     */
    private final Map<String, ScrollPanelView> scrollPanelViews = new HashMap<>();
    /**
     * Ids of scroll panels, sidebars and tables built during the current pass;
     * purgeDetachedScrollState keeps offsets only for ids present here.
     */
    private final Set<String> activeScrollPanelIds = new HashSet<>();
    private final Set<String> activeSidebarIds = new HashSet<>();
    private final Set<String> activeTableIds = new HashSet<>();
    private final GuiCobblemonPortraitRenderer cobblemonPortraitRenderer = new GuiCobblemonPortraitRenderer();
    /**
     * Rebuilt each pass in build order; lookups walk from the end, so a later node drawn on top
     * wins when interaction areas overlap.
     */
    private final List<PortraitView> portraitViews = new ArrayList<>();
    private final List<ItemIconView> itemIconViews = new ArrayList<>();
    /**
     * Rotation and zoom per node id; a missing zoom entry means 1.0 and a missing rotation entry
     * means no added rotation.
     */
    private final Map<String, RotationState> portraitRotationStates = new HashMap<>();
    private final Map<String, Float> portraitZoomStates = new HashMap<>();
    private final Map<String, RotationState> itemRotationStates = new HashMap<>();
    private final Map<String, Float> itemZoomStates = new HashMap<>();
    /**
     * Item icon definition seen for each id in the last build; comparing it against the new
     * definition tells buildItemIcon whether to reset rotation and zoom.
     */
    private final Map<String, GuiItemIcon> itemIconDefinitions = new HashMap<>();
    /**
     * Ids built in the previous pass and in the pass underway; finishItemIconBuild rotates the
     * current set into the previous one at the end of each build.
     */
    private final Set<String> itemIconIdsFromPreviousBuild = new HashSet<>();
    private final Set<String> itemIconIdsInCurrentBuild = new HashSet<>();

    /**
     * Focused field captured before a rebuild; cursor and selection positions of -1 mean unknown,
     * which restoreFocusIfNeeded treats as the end of the text.
     */
    private String pendingFocusedFieldId;
    private int pendingFocusedCursorPos = -1;
    private int pendingFocusedSelectionPos = -1;
    /**
     * Id of the scroll panel whose thumb is being dragged and the distance along the scroll axis
     * from the thumb start to the grab point, kept so the thumb does not jump under the pointer.
     */
    private String draggingScrollPanelId;
    private double draggingScrollPanelGrabOffset;
    /**
     * Switched to POPUP only while buildPopups builds a popup tree; addRenderable and addWidget
     * read it to decide which layer receives new elements.
     */
    private BuildLayer buildLayer = BuildLayer.BASE;
    /**
     * Index among visible popups of the tree being built (-1 for the base layer) and of the
     * topmost visible popup; widgets and input views from lower popups are treated as inactive.
     */
    private int popupBuildIndex = -1;
    private int topPopupIndex = -1;
    /**
     * Portrait and item icon drag state: which id is rotating, whether the direction is inverted,
     * and the last pointer position used to compute per-event deltas.
     */
    private String draggingPortraitId;
    private boolean draggingPortraitInvert;
    private double lastPortraitMouseX;
    private double lastPortraitMouseY;
    private String draggingItemIconId;
    private boolean draggingItemIconInvert;
    private double lastItemIconMouseX;
    private double lastItemIconMouseY;

    /**
     * The title falls back to the screen key's string form when the document title is blank.
     */
    public GuiDocumentScreen(GuiSessionId sessionId, GuiScreenKey screenKey, GuiDocument document) {
        super(class_2561.method_43470(document.title().isBlank() ? screenKey.toString() : document.title()));
        this.sessionId = sessionId;
        this.screenKey = screenKey;
        this.document = document;
    }

    public GuiSessionId sessionId() {
        return this.sessionId;
    }

    /**
     * Captures dirty and focused field state before hydrating and calling method_41843, so a
     * following build can restore drafts, cursor and selection; every scroll offset change goes
     * through here.
     */
    public void rebuildDocument() {
        this.captureFieldDraftState();
        this.document = this.hydrateDocumentText(this.document);
        this.method_41843();
    }

    /**
     * A stale patch whose base revision differs from the current document revision is ignored
     * silently; a base revision of -1 bypasses that check. Only patches with replaceAll and a
     * document change the screen here.
     */
    public void applyPatch(GuiPatch patch) {
        if (patch == null) return;
        if (patch.baseRevision() != -1L
            && this.document != null
            && patch.baseRevision() != this.document.revision()) {
            return;
        }
        if (patch.replaceAll() && patch.document() != null) {
            // Drafts are captured before the document is swapped, since field ids are matched
            // against the new tree on the next build.
            this.captureFieldDraftState();
            this.document = this.hydrateDocumentText(patch.document());
            // Resetting the cached revision makes applyWindowLayoutOverrides recapture
            // sourceLayout even if the new document reuses the old revision number.
            this.sourceLayoutRevision = Long.MIN_VALUE;
            this.sourceLayout = this.document == null || this.document.layout() == null ? GuiDocumentLayout.DEFAULT : this.document.layout();
            // The theme is applied before method_41843 so widgets created afterwards read the new
            // colors.
            this.applyDocumentTheme();
            this.method_41843();
        }
    }

    /**
     * The flag is set before method_1507 is called so that method_25419 skips sending
     * GuiClientClosedPayload for a close the server initiated; the runtime theme override is
     * cleared first.
     */
    public void closeFromServer() {
        this.closeFromServer = true;
        GuiThemeLoader.clearRuntimeOverride();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    @Override
    protected void method_25426() {
        // When the gui scale controller reports true, the build returns before touching any state,
        // leaving every list and map as it was.
        if (GuiMinecraftGuiScaleController.ensureApplied(this.document)) {
            return;
        }

        // The drag target is saved because the resets below clear it; it is restored after the
        // build only if that panel still has a scrollbar view, so a thumb drag survives the
        // rebuild each drag step triggers.
        String draggingScrollPanelIdBeforeRebuild = this.draggingScrollPanelId;
        double draggingScrollPanelGrabOffsetBeforeRebuild = this.draggingScrollPanelGrabOffset;
        this.method_37067();
        // Per-build collections and transient input state are reset here; long-lived maps such as
        // scroll offsets, zoom, rotation, cooldowns and message popup timers are deliberately left
        // alone.
        this.fieldBindings.clear();
        this.baseWidgets.clear();
        this.popupDrawables.clear();
        this.popupWidgets.clear();
        this.rootBounds = null;
        this.activePopupView = null;
        this.activeMessageViews = List.of();
        this.scrollPanelViews.clear();
        this.portraitViews.clear();
        this.itemIconViews.clear();
        this.itemIconIdsInCurrentBuild.clear();
        this.draggingScrollPanelId = null;
        this.draggingScrollPanelGrabOffset = 0.0D;
        this.draggingPortraitId = null;
        this.draggingPortraitInvert = false;
        this.lastPortraitMouseX = 0.0D;
        this.lastPortraitMouseY = 0.0D;
        this.draggingItemIconId = null;
        this.draggingItemIconInvert = false;
        this.lastItemIconMouseX = 0.0D;
        this.lastItemIconMouseY = 0.0D;
        this.activeScrollPanelIds.clear();
        this.activeSidebarIds.clear();
        this.activeTableIds.clear();
        this.buildLayer = BuildLayer.BASE;
        this.popupBuildIndex = -1;
        this.topPopupIndex = -1;
        // With no document, the long-lived item icon, theme, draft and layout state is also
        // discarded, because nothing can claim it again.
        if (this.document == null) {
            this.itemIconIdsFromPreviousBuild.clear();
            this.itemIconDefinitions.clear();
            this.itemRotationStates.clear();
            this.itemZoomStates.clear();
            GuiThemeLoader.clearRuntimeOverride();
            this.pendingDraftValues.clear();
            this.clearPendingFocusedFieldState();
            this.sourceLayoutRevision = Long.MIN_VALUE;
            this.sourceLayout = GuiDocumentLayout.DEFAULT;
            return;
        }
        // Order matters: hydration first, then layout overrides, then scales, which read the
        // resolved layout, then the theme, which builders capture during the tree walk.
        this.document = this.hydrateDocumentText(this.document);
        this.applyWindowLayoutOverrides();
        this.layoutScale = this.resolveLayoutScale();
        this.contentScale = this.resolveContentScale();
        this.applyDocumentTheme();

        // In popup_only presentation the root tree is never built and rootBounds stays null; only
        // popups and message popups appear.
        if (!this.popupOnlyPresentation()) {
            this.rootBounds = this.resolveRootBounds(this.document.rootNode().box());
            this.buildNode(this.document.rootNode(), this.rootBounds);
        }
        // Popups are built after the base tree so their elements land in the popup layer and
        // topPopupIndex is known before interactivity is updated.
        this.buildPopups();
        this.buildMessagePopups();
        // Purging runs after every builder has registered its active ids; running it earlier would
        // drop offsets for panels not yet visited.
        this.purgeDetachedScrollState();
        this.updateWidgetInteractivity();
        if (draggingScrollPanelIdBeforeRebuild != null && this.scrollPanelViews.containsKey(draggingScrollPanelIdBeforeRebuild)) {
            this.draggingScrollPanelId = draggingScrollPanelIdBeforeRebuild;
            this.draggingScrollPanelGrabOffset = draggingScrollPanelGrabOffsetBeforeRebuild;
        }
        // Drafts and pending focus are consumed by the field builders above; clearing them keeps a
        // later unrelated rebuild from reapplying stale text.
        this.pendingDraftValues.clear();
        this.clearPendingFocusedFieldState();
        this.finishItemIconBuild();
    }

    /**
     * Rotates the build's item icon ids into the previous set and drops definitions for ids not
     * built. An icon present in build one, absent in build two and back in build three is treated
     * as new in build three, so its rotation and zoom reset.
     */
    private void finishItemIconBuild() {
        this.itemIconIdsFromPreviousBuild.clear();
        this.itemIconIdsFromPreviousBuild.addAll(this.itemIconIdsInCurrentBuild);
        this.itemIconIdsInCurrentBuild.clear();
        this.itemIconDefinitions.keySet().retainAll(this.itemIconIdsFromPreviousBuild);
    }

    /**
     * Returns the document unchanged when field_22787 or its field_1687 is null; otherwise
     * GuiDocumentTextHydrator produces a hydrated copy from the registry view obtained there.
     */
    private GuiDocument hydrateDocumentText(GuiDocument document) {
        if (document == null || this.field_22787 == null || this.field_22787.field_1687 == null) {
            return document;
        }
        return GuiDocumentTextHydrator.hydrate(document, this.field_22787.field_1687.method_30349());
    }

    /**
     * Resolves the gui scale rule for the current window against the layout originally received,
     * then replaces the document with a copy carrying the resolved layout when it differs.
     */
    private void applyWindowLayoutOverrides() {
        if (this.document == null) {
            this.sourceLayoutRevision = Long.MIN_VALUE;
            this.sourceLayout = GuiDocumentLayout.DEFAULT;
            return;
        }
        // The source layout is recaptured only when the revision changes; after an override is
        // applied, the document's layout is no longer the server's, so reading it again would
        // compound overrides.
        if (this.sourceLayoutRevision != this.document.revision()) {
            this.sourceLayoutRevision = this.document.revision();
            this.sourceLayout = this.document.layout() == null ? GuiDocumentLayout.DEFAULT : this.document.layout();
        }

        GuiMinecraftGuiScaleConfig.GuiScaleRule rule = GuiMinecraftGuiScaleController.resolveRuleForCurrentWindow(this.document);
        GuiDocumentLayout resolvedLayout = rule == null
            ? this.sourceLayout
            : rule.resolveLayout(this.sourceLayout);
        // Equal layouts skip the copy, so repeated builds in the same window do not allocate a new
        // document each time.
        if (resolvedLayout.equals(this.document.layout())) {
            return;
        }
        // Every field except layout is carried over unchanged, including the revision, which keeps
        // the sourceLayout cache valid for later builds.
        this.document = new GuiDocument(
            this.document.screenKey(),
            this.document.title(),
            this.document.subtitle(),
            this.document.themeVariant(),
            this.document.rootNode(),
            this.document.revision(),
            this.document.capabilities(),
            this.document.metadata(),
            resolvedLayout,
            this.document.popups(),
            this.document.messagePopups()
        );
    }

    /**
     * Per-tick work: expire message popups, relayout the survivors, then drive blur and debounce
     * commits for text fields.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        this.tickCounter++;
        this.purgeMessagePopupTimers();
        this.buildMessagePopups();
        for (FieldBinding binding : this.fieldBindings.values()) {
            boolean focused = binding.widget.method_25370();
            // Blur is detected as a focused-to-unfocused transition between ticks, which works
            // only because every path through commitField and this loop keeps lastFocused current.
            if (binding.lastFocused && !focused && binding.policy.commitOnBlur()) {
                this.commitField(binding, FieldCommitSource.BLUR);
            }

            binding.lastFocused = focused;
            if (binding.policy.debounceMillis() > 0 && binding.isDirty()) {
                // Debounce is converted from milliseconds to ticks at 50 ms per tick with a floor
                // of one: 300 ms becomes 6 ticks and 20 ms rounds to 0, then rises to 1. A
                // successful commit makes the field clean, so it fires once per pause.
                long debounceTicks = Math.max(1L, Math.round(binding.policy.debounceMillis() / 50.0D));
                if (this.tickCounter - binding.lastEditedTick >= debounceTicks) {
                    this.commitField(binding, FieldCommitSource.DEBOUNCE);
                }
            }
        }
    }

    /**
     * Key code 256 goes to handlePopupEsc first, which consumes it whenever a modal popup is
     * active even with no dismiss action; commit keys are consumed only when some field actually
     * committed.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.handlePopupEsc()) {
            return true;
        }

        if (isCommitKey(keyCode) && this.commitFocusedField()) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Focused fields with a commit-on-enter policy are committed with source "enter" before the
     * closed notification is sent; the notification is skipped when the server started the close.
     */
    @Override
    public void method_25419() {
        this.commitFocusedField();
        if (!this.closeFromServer) {
            ClientPlayNetworking.send(new GuiClientClosedPayload(this.sessionId.value()));
        }

        GuiThemeLoader.clearRuntimeOverride();
        super.method_25419();
    }

    /**
     * Runs after the superclass removal logic so the gui scale controller can restore its previous
     * setting once this screen is gone.
     */
    @Override
    public void method_25432() {
        super.method_25432();
        GuiMinecraftGuiScaleController.requestRestore();
    }

    /**
     * Same guard as the build: when the controller reports true, the superclass resize is skipped
     * entirely.
     */
    @Override
    public void method_25410(class_310 minecraft, int width, int height) {
        if (GuiMinecraftGuiScaleController.ensureApplied(this.document)) {
            return;
        }
        super.method_25410(minecraft, width, height);
    }

    /**
     * Returns false whenever a modal popup is active; otherwise follows the document's closeOnEsc
     * capability, and true when there is no document.
     */
    @Override
    public boolean method_25422() {
        return !this.hasActiveModalPopup() && (this.document == null || this.document.capabilities().closeOnEsc());
    }

    /**
     * Draw order is backdrop, base layer, popup layer, message layer, so message popups always end
     * up over modal popups.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (!this.skipsLauncherBackdrop()) {
            this.renderLauncherBackdrop(graphics);
        }

        // While a modal popup is open, base widgets receive suppressed coordinates and cannot show
        // hover states through the popup.
        if (this.hasActiveModalPopup()) {
            super.method_25394(graphics, SUPPRESSED_MOUSE_COORD, SUPPRESSED_MOUSE_COORD, delta);
        } else {
            super.method_25394(graphics, mouseX, mouseY, delta);
        }
        this.renderPopupLayer(graphics, mouseX, mouseY, delta);
        this.renderMessageLayer(graphics);
    }

    /**
     * Fields lose focus to clicks elsewhere, so outside-click commits run first for any button.
     * Left-button handlers then run in priority order; under a modal popup the superclass still
     * gets the click, but with base widgets inactive, and the click is always consumed.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        this.commitFocusedFieldsOnOutsideClick(mouseX, mouseY);
        if (button == 0 && this.handleModalOutsideClick(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.handleScrollPanelClick(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.handlePortraitClick(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.handleItemIconClick(mouseX, mouseY)) {
            return true;
        }
        if (this.hasActiveModalPopup()) {
            this.withBaseWidgetsInputSuspended(() -> super.method_25402(mouseX, mouseY, button));
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Portrait and item zoom take priority over panel scrolling, so a zoomable node inside a
     * scroll panel swallows wheel events over its interaction area.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.handlePortraitScrollZoom(mouseX, mouseY, scrollY)) {
            return true;
        }
        if (this.handleItemIconScrollZoom(mouseX, mouseY, scrollY)) {
            return true;
        }
        if (this.handleScrollPanelWheel(mouseX, mouseY, scrollY)) {
            return true;
        }
        if (this.hasActiveModalPopup()) {
            this.withBaseWidgetsInputSuspended(() -> super.method_25401(mouseX, mouseY, scrollX, scrollY));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Portrait and item drags are checked before scroll drags; at most one of the drag ids is set
     * at a time because each starts from a distinct click handler.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.handlePortraitDrag(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.handleItemIconDrag(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && this.handleScrollPanelDrag(mouseX, mouseY)) {
            return true;
        }
        if (this.hasActiveModalPopup()) {
            this.withBaseWidgetsInputSuspended(() -> super.method_25403(mouseX, mouseY, button, dragX, dragY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Releasing the left button ends every kind of drag; other buttons leave drag state untouched.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingScrollPanelId = null;
            this.draggingScrollPanelGrabOffset = 0.0D;
            this.draggingPortraitId = null;
            this.draggingPortraitInvert = false;
            this.draggingItemIconId = null;
            this.draggingItemIconInvert = false;
        }
        if (this.hasActiveModalPopup()) {
            this.withBaseWidgetsInputSuspended(() -> super.method_25406(mouseX, mouseY, button));
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Adds delta to the stored zoom (1.0 when absent), clamps to 0.50..2.50, and removes the entry
     * when the result is within 0.0001 of 1.0. From 1.0, +0.1 stores 1.1; at 2.5, +0.1 stays 2.5
     * yet still returns true. Blank ids, zero and non-finite deltas return false.
     */
    public boolean adjustPortraitZoom(String portraitId, float delta) {
        if (portraitId == null || portraitId.isBlank() || !Float.isFinite(delta) || delta == 0.0F) {
            return false;
        }
        float nextZoom = clampPortraitZoom(this.portraitZoomStates.getOrDefault(portraitId, 1.0F) + delta);
        if (Math.abs(nextZoom - 1.0F) < 0.0001F) {
            this.portraitZoomStates.remove(portraitId);
        } else {
            this.portraitZoomStates.put(portraitId, nextZoom);
        }
        return true;
    }

    /**
     * Same algorithm as adjustPortraitZoom over the item zoom map; the stored zoom multiplies the
     * render config's scale multiplier at draw time.
     */
    public boolean adjustItemIconZoom(String itemIconId, float delta) {
        if (itemIconId == null || itemIconId.isBlank() || !Float.isFinite(delta) || delta == 0.0F) {
            return false;
        }
        float nextZoom = clampItemZoom(this.itemZoomStates.getOrDefault(itemIconId, 1.0F) + delta);
        if (Math.abs(nextZoom - 1.0F) < 0.0001F) {
            this.itemZoomStates.remove(itemIconId);
        } else {
            this.itemZoomStates.put(itemIconId, nextZoom);
        }
        return true;
    }

    /**
     * Computes a centered frame: the margin comes from the layout or from the smaller viewport
     * side divided by 52, clamped to 6..14. For a 427 by 240 viewport, 240/52 is 4, raised to 6,
     * leaving 415 by 228 available before the layout's maximum and minimum sizes apply.
     */
    private Bounds resolveRootBounds(GuiBox box) {
        GuiDocumentLayout layout = this.document == null ? GuiRenderDefaults.DOCUMENT_LAYOUT : this.document.layout();
        int margin = layout.outerMargin() > 0
            ? layout.outerMargin()
            : Math.max(GuiRenderDefaults.DYNAMIC_MARGIN_MIN, Math.min(GuiRenderDefaults.DYNAMIC_MARGIN_MAX, Math.min(this.field_22789, this.field_22790) / GuiRenderDefaults.DYNAMIC_MARGIN_DIVISOR));
        int availableWidth = Math.max(layout.minWidth(), this.field_22789 - (margin * 2));
        int availableHeight = Math.max(layout.minHeight(), this.field_22790 - (margin * 2));

        int maxWidth = Math.min(availableWidth, layout.maxWidth());
        int maxHeight = Math.min(availableHeight, layout.maxHeight());

        // A box size of -1 takes the capped maximum; an explicit size is scaled and capped. The
        // result is then forced back between the layout minimum and the available space, so a
        // minimum larger than the viewport yields a negative x or y.
        int frameWidth = resolveSize(box.width(), maxWidth, maxWidth, this.layoutScale);
        int frameHeight = resolveSize(box.height(), maxHeight, maxHeight, this.layoutScale);

        frameWidth = Math.max(layout.minWidth(), Math.min(frameWidth, availableWidth));
        frameHeight = Math.max(layout.minHeight(), Math.min(frameHeight, availableHeight));

        int x = (this.field_22789 - frameWidth) / 2;
        int y = (this.field_22790 - frameHeight) / 2;
        return new Bounds(x, y, frameWidth, frameHeight);
    }

    /**
     * Builds every visible popup in declaration order with its own popup index; the last one
     * becomes the active popup and the only one whose widgets stay active and whose views accept
     * input under a modal.
     */
    private void buildPopups() {
        if (this.document == null || this.document.popups().isEmpty()) {
            return;
        }

        List<GuiPopup> visiblePopups = this.document.popups().stream()
            .filter(GuiPopup::visible)
            .toList();
        if (visiblePopups.isEmpty()) {
            return;
        }

        // Reset here even though the build already cleared it, so calling this alone cannot leave
        // a popup active from a stale tree.
        this.activePopupView = null;
        this.topPopupIndex = visiblePopups.size() - 1;
        for (int index = 0; index < visiblePopups.size(); index++) {
            GuiPopup popup = visiblePopups.get(index);
            // Popup bounds are centered in the full viewport, not in rootBounds, so popups stay
            // centered in popup_only mode where no root exists.
            Bounds popupBounds = this.resolvePopupBounds(popup.content(), this.viewportBounds());
            boolean topmost = index == visiblePopups.size() - 1;
            if (topmost) {
                this.activePopupView = new PopupView(popup, popupBounds);
            }

            // The layer and index are switched around each popup build so addRenderable, addWidget
            // and inputLayer route everything built here to the popup layer with the right index.
            this.buildLayer = BuildLayer.POPUP;
            this.popupBuildIndex = index;
            this.buildNode(popup.content(), popupBounds);
            this.popupBuildIndex = -1;
            this.buildLayer = BuildLayer.BASE;
        }
    }

    /**
     * Lays out non-dismissed, non-expired message popups, stacking them per anchor. If the first
     * view at an anchor is 30 high and the gap is 4, the next one at that anchor gets offset 34; a
     * popup whose layout returns null consumes no offset.
     */
    private void buildMessagePopups() {
        this.activeMessageViews = List.of();
        if (this.document == null || this.document.messagePopups().isEmpty()) {
            return;
        }

        Map<GuiMessagePopup.Anchor, Integer> anchorOffsets = new EnumMap<>(GuiMessagePopup.Anchor.class);
        List<GuiMessagePopupRenderer.View> views = new ArrayList<>();
        int gap = GuiMessagePopupRenderer.scaledGap(this.layoutScale);
        for (GuiMessagePopup messagePopup : this.document.messagePopups()) {
            if (!messagePopup.visible() || this.dismissedMessagePopupIds.contains(messagePopup.id().value())) {
                continue;
            }

            // The first layout of an id records the current tick as its start, so the lifetime
            // counts from first appearance rather than from document arrival.
            long shownAtTick = this.messagePopupShownAtTick.computeIfAbsent(
                messagePopup.id().value(),
                ignored -> this.tickCounter
            );
            if (this.messagePopupExpired(messagePopup, shownAtTick)) {
                continue;
            }

            int stackOffset = anchorOffsets.getOrDefault(messagePopup.anchor(), 0);
            GuiMessagePopupRenderer.View view = GuiMessagePopupRenderer.layout(
                messagePopup,
                this.field_22793,
                this.theme(),
                this.field_22789,
                this.field_22790,
                stackOffset,
                this.layoutScale,
                this.contentScale,
                null
            );
            if (view == null) {
                continue;
            }

            views.add(view);
            anchorOffsets.put(messagePopup.anchor(), stackOffset + view.bounds().height() + gap);
        }
        this.activeMessageViews = List.copyOf(views);
    }

    /**
     * Keeps timer and dismissal state consistent with the document: entries for missing or hidden
     * popups are dropped, and timers that reached their duration move the id into the dismissed
     * set.
     */
    private void purgeMessagePopupTimers() {
        if (this.document == null || this.document.messagePopups().isEmpty()) {
            this.messagePopupShownAtTick.clear();
            this.dismissedMessagePopupIds.clear();
            return;
        }

        Map<String, GuiMessagePopup> popupsById = new HashMap<>();
        Set<String> visiblePopupIds = new HashSet<>();
        for (GuiMessagePopup popup : this.document.messagePopups()) {
            popupsById.put(popup.id().value(), popup);
            if (popup.visible()) {
                visiblePopupIds.add(popup.id().value());
            }
        }

        // Dismissals are remembered only while the server still marks the popup visible, so hiding
        // and then showing the same id displays it again.
        this.dismissedMessagePopupIds.removeIf(id -> !visiblePopupIds.contains(id));
        this.messagePopupShownAtTick.entrySet().removeIf(entry -> {
            GuiMessagePopup popup = popupsById.get(entry.getKey());
            if (popup == null || !popup.visible()) {
                return true;
            }
            if (this.messagePopupExpired(popup, entry.getValue())) {
                this.dismissedMessagePopupIds.add(entry.getKey());
                return true;
            }
            return false;
        });
    }

    /**
     * Converts the duration at 50 ms per tick with a floor of one tick: 3000 ms lasts 60 ticks,
     * and a duration of 0 still shows for one tick.
     */
    private boolean messagePopupExpired(GuiMessagePopup popup, long shownAtTick) {
        long durationTicks = Math.max(1L, Math.round(popup.durationMs() / 50.0D));
        return this.tickCounter - shownAtTick >= durationTicks;
    }

    /**
     * A box dimension of -1 means auto size from preferredWidth or preferredHeight; explicit sizes
     * are scaled. Both are capped to the host, and the result is centered, with the offset floored
     * at zero so oversize content starts at the host edge.
     */
    private Bounds resolvePopupBounds(GuiNode popupNode, Bounds hostBounds) {
        Bounds safeHost = hostBounds == null
            ? new Bounds(0, 0, this.field_22789, this.field_22790)
            : hostBounds;

        int preferredWidth = popupNode.box().width() == GuiBox.AUTO
            ? Math.min(this.preferredWidth(popupNode, safeHost.height), safeHost.width)
            : Math.min(this.scaled(popupNode.box().width()), safeHost.width);
        int preferredHeight = popupNode.box().height() == GuiBox.AUTO
            ? Math.min(this.preferredHeight(popupNode, safeHost.width), safeHost.height)
            : Math.min(this.scaled(popupNode.box().height()), safeHost.height);

        int x = safeHost.x + Math.max(0, (safeHost.width - preferredWidth) / 2);
        int y = safeHost.y + Math.max(0, (safeHost.height - preferredHeight) / 2);
        return new Bounds(x, y, preferredWidth, preferredHeight);
    }

    /**
     * Hidden nodes and nodes given an empty area are skipped along with their descendants, so
     * their ids are not marked active and any scroll state they own is purged after the build.
     */
    private void buildNode(GuiNode node, Bounds bounds) {
        if (!node.visible() || bounds.width <= 0 || bounds.height <= 0) {
            return;
        }

        switch (node) {
            case GuiNode.FrameNode frame -> this.buildFrame(frame, bounds);
            case GuiNode.PanelNode panel -> this.buildPanel(panel, bounds);
            case GuiNode.RowNode row -> this.layoutRow(row.children(), bounds, row.padding(), row.gap());
            case GuiNode.ColumnNode column -> this.layoutColumn(column.children(), bounds, column.padding(), column.gap());
            // Stack children all receive the same bounds, so later children draw over earlier
            // ones.
            case GuiNode.StackNode stack -> stack.children().forEach(child -> this.buildNode(child, bounds));
            case GuiNode.ScrollPanelNode scrollPanel -> this.buildScrollPanel(scrollPanel, bounds);
            case GuiNode.HorizontalScrollPanelNode scrollPanel -> this.buildHorizontalScrollPanel(scrollPanel, bounds);
            case GuiNode.ItemIconNode icon -> this.buildItemIcon(icon, bounds);
            case GuiNode.CobblemonPortraitNode portrait -> this.buildCobblemonPortrait(portrait, bounds);
            case GuiNode.CobblemonTypeIconNode typeIcon -> this.buildCobblemonTypeIcon(typeIcon, bounds);
            case GuiNode.SkinNode skin -> this.buildSkin(skin, bounds);
            case GuiNode.TextNode text -> this.buildText(text, bounds);
            case GuiNode.TabsNode tabs -> this.buildTabs(tabs, bounds, true);
            case GuiNode.SubtabsNode subtabs -> this.buildTabs(subtabs, bounds, false);
            case GuiNode.SidebarListNode sidebar -> this.buildSidebar(sidebar, bounds);
            case GuiNode.DataTableNode table -> this.buildTable(table, bounds);
            case GuiNode.ProgressBarNode progressBar -> this.buildProgressBar(progressBar, bounds);
            case GuiNode.BadgeNode badge -> this.buildBadge(badge, bounds);
            case GuiNode.ButtonNode button -> this.buildButton(button, bounds);
            case GuiNode.ToggleNode toggle -> this.buildToggle(toggle, bounds);
            case GuiNode.TextFieldNode textField -> this.buildTextField(textField, bounds);
            case GuiNode.NumberFieldNode numberField -> this.buildNumberField(numberField, bounds);
            case GuiNode.EmptyStateNode emptyState -> this.buildEmptyState(emptyState, bounds);
            case GuiNode.FooterBarNode footerBar -> this.buildFooter(footerBar, bounds);
        }
    }

    /**
     * Draws the outer frame with an optional document header whose sizes come from layout
     * metadata, then lays children out in a column below the header. Colors are resolved once here
     * and captured by the render lambda.
     */
    private void buildFrame(GuiNode.FrameNode frame, Bounds bounds) {
        GuiTheme theme = this.theme();
        int accent = this.variantAccent();
        boolean showHeader = this.document.layout().showDocumentHeader();
        int headerHeight = showHeader ? this.scaled(this.metadataInt("layout.document_header_height", 34)) : 0;
        int headerAccentGap = showHeader ? this.scaled(this.metadataInt("layout.document_header_accent_gap", 4)) : 0;
        boolean showHeaderClose = showHeader && this.metadataBoolean("layout.document_header_close_visible", false);
        int headerCloseSize = showHeaderClose ? this.scaled(this.metadataInt("layout.document_header_close_size", 18)) : 0;
        int headerCloseMargin = showHeaderClose ? this.scaled(this.metadataInt("layout.document_header_close_margin", 8)) : 0;
        int contentTopOffset = 0;
        if (showHeader) {
            String explicitContentOffset = this.documentMetadata("layout.document_header_content_offset");
            int headerContentGap = this.scaled(this.metadataInt("layout.document_header_content_gap", 10));
            // With default metadata at scale 1 the content starts 34 + 4 + 10 = 48 below the top;
            // setting the explicit offset key switches to that value instead, with 42 used only if
            // the key fails to parse.
            contentTopOffset = explicitContentOffset == null || explicitContentOffset.isBlank()
                ? headerHeight + headerAccentGap + headerContentGap
                : this.scaled(this.metadataInt("layout.document_header_content_offset", 42));
        }
        int headerBottom = bounds.y + headerHeight;
        int accentY = headerBottom + headerAccentGap;
        int borderColor = GuiThemeLoader.metadataFirstColor(theme.border().active(), "theme.outlines.outerBorder");
        int frameBackground = GuiThemeLoader.metadataFirstColor(theme.surface().frame(), "theme.surface.frame");
        int headerBackground = GuiThemeLoader.metadataFirstColor(theme.surface().header(), "theme.surface.header");
        Integer panelShadow = GuiThemeLoader.metadataColorOrNull("theme.shadows.panel");
        Integer bevelLight = GuiThemeLoader.metadataColorOrNull("theme.effects.bevelLight");
        Integer bevelDark = GuiThemeLoader.metadataColorOrNull("theme.effects.bevelDark");

        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            if (panelShadow != null) {
                GuiShapeRenderer.drawShadow(graphics, bounds.x, bounds.y, bounds.width, bounds.height, panelShadow, Math.max(1, theme.shadowStrength()), GuiCornerRadii.NONE);
            }
            GuiShapeRenderer.fillRoundedRectGradient(
                graphics,
                bounds.x,
                bounds.y,
                bounds.width,
                bounds.height,
                frameBackground,
                GuiCornerRadii.NONE,
                GuiThemeLoader.metadataColors("theme.gradients.background")
            );
            graphics.method_49601(bounds.x, bounds.y, bounds.width, bounds.height, borderColor);
            if (bevelLight != null || bevelDark != null) {
                GuiShapeRenderer.drawBevel(
                    graphics,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    bevelLight != null ? bevelLight : GuiThemeLoader.brighten(frameBackground, 0.18F),
                    bevelDark != null ? bevelDark : GuiThemeLoader.darken(frameBackground, 0.22F)
                );
            }
            if (showHeader) {
                GuiShapeRenderer.fillRoundedRectGradient(
                    graphics,
                    bounds.x + 1,
                    bounds.y + 1,
                    Math.max(0, bounds.width - 2),
                    Math.max(0, headerBottom - bounds.y - 1),
                    headerBackground,
                    GuiCornerRadii.NONE,
                    GuiThemeLoader.metadataColors("theme.gradients.header")
                );
                graphics.method_25294(bounds.x + 1, accentY, bounds.right() - 1, accentY + 1, accent);
                // The header text budget subtracts room for the close button when shown but never
                // drops below 80, so very narrow frames can overlap the title and the button.
                int headerTextWidth = Math.max(80, bounds.width - this.scaled(24) - (showHeaderClose ? (headerCloseSize + headerCloseMargin + this.scaled(6)) : 0));
                this.drawTrimmedString(graphics, this.document.title(), bounds.x + this.scaled(12), bounds.y + this.scaled(10), headerTextWidth, theme.text().primary());
                if (!this.document.subtitle().isBlank()) {
                    this.drawTrimmedString(graphics, this.document.subtitle(), bounds.x + this.scaled(12), bounds.y + this.scaled(20), headerTextWidth, theme.text().secondary());
                }
            }
        });

        // The column gets horizontal padding and bottom padding, but no extra top padding, because
        // contentTopOffset already places content below the header.
        int outerPadding = this.scaled(frame.padding());
        int contentTop = bounds.y + contentTopOffset;
        Bounds contentBounds = new Bounds(
            bounds.x + outerPadding,
            contentTop,
            bounds.width - (outerPadding * 2),
            bounds.height - contentTopOffset - outerPadding
        );
        this.layoutColumn(frame.children(), contentBounds, 0, frame.gap());
        // The close button is added after the children; its callback closes the screen through
        // method_25419, which tells the server, and sends no server action of its own.
        if (showHeaderClose) {
            int closeX = bounds.right() - headerCloseMargin - headerCloseSize;
            int closeY = bounds.y + Math.max(this.scaled(4), (headerHeight - headerCloseSize) / 2);
            CbbButton closeButton = new CbbButton(
                closeX,
                closeY,
                headerCloseSize,
                headerCloseSize,
                class_2561.method_43470(this.documentMetadata("layout.document_header_close_label") == null ? "X" : this.documentMetadata("layout.document_header_close_label")),
                CbbButton.Style.MUTED,
                GuiTextStyle.DEFAULT,
                "documentHeaderClose",
                widget -> this.method_25419()
            );
            this.addWidget(closeButton);
        }
    }

    /**
     * Draws a panel with optional shadow, background, border, bevel and header, each switched by
     * its style flags, then lays its children out in a column below the header.
     */
    private void buildPanel(GuiNode.PanelNode panel, Bounds bounds) {
        GuiTheme theme = this.theme();
        GuiPanelStyle style = panel.style();
        int accent = this.panelAccentColor(panel);
        GuiCornerRadii cornerRadii = this.panelCornerRadii(panel);
        int panelBackground = this.panelBackgroundColor(panel);
        int panelBorder = GuiThemeLoader.metadataFirstColor(this.panelBorderColor(panel), "theme.outlines.innerBorder", "theme.outlines.outerBorder");
        int panelHeader = this.panelHeaderColor(panel);
        Integer panelShadow = GuiThemeLoader.metadataColorOrNull("theme.shadows.panel");
        Integer bevelLight = GuiThemeLoader.metadataColorOrNull("theme.effects.bevelLight");
        Integer bevelDark = GuiThemeLoader.metadataColorOrNull("theme.effects.bevelDark");
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            if (style.renderBackground() && panelShadow != null) {
                GuiShapeRenderer.drawShadow(graphics, bounds.x, bounds.y, bounds.width, bounds.height, panelShadow, Math.max(1, theme.shadowStrength()), cornerRadii);
            }
            if (style.renderBackground()) {
                GuiShapeRenderer.fillRoundedRectGradient(graphics, bounds.x, bounds.y, bounds.width, bounds.height, panelBackground, cornerRadii, GuiThemeLoader.metadataColors("theme.gradients.panel"));
            }
            if (style.renderBorder()) {
                GuiShapeRenderer.drawRoundedOutline(graphics, bounds.x, bounds.y, bounds.width, bounds.height, panelBorder, cornerRadii);
            }
            if (style.renderBackground() && (bevelLight != null || bevelDark != null)) {
                GuiShapeRenderer.drawBevel(
                    graphics,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height,
                    bevelLight != null ? bevelLight : GuiThemeLoader.brighten(panelBackground, 0.16F),
                    bevelDark != null ? bevelDark : GuiThemeLoader.darken(panelBackground, 0.22F)
                );
            }
            if (style.renderHeader() && (!panel.title().isBlank() || !panel.subtitle().isBlank())) {
                int headerHeight = this.panelHeaderHeight(panel);
                int headerBottom = bounds.y + headerHeight;
                GuiShapeRenderer.fillRoundedRectGradient(
                    graphics,
                    bounds.x + 1,
                    bounds.y + 1,
                    Math.max(0, bounds.width - 2),
                    Math.max(0, headerBottom - bounds.y - 1),
                    panelHeader,
                    cornerRadii,
                    GuiThemeLoader.metadataColors("theme.gradients.header")
                );
                graphics.method_25294(bounds.x + 1, headerBottom, bounds.right() - 1, headerBottom + 1, accent);

                if (!panel.title().isBlank()) {
                    // When a subtitle exists, a third of the width (at least 72) is reserved for
                    // it: at width 300 and scale 1 the title budget is 300 - 100 - 24 = 176, while
                    // the subtitle is drawn right-aligned within max(50, 100).
                    int subtitleBudget = panel.subtitle().isBlank() ? 0 : Math.max(72, bounds.width / 3);
                    int titleBudget = Math.max(this.contentScaled(40), bounds.width - subtitleBudget - this.scaled(24));
                    int titleLineHeight = this.contentTextLineHeight(8, style.titleStyle());
                    GuiTextRenderer.drawAligned(
                        graphics,
                        this.field_22793,
                        panel.title(),
                        bounds.x + this.scaled(8),
                        bounds.y + Math.max(this.scaled(4), (headerHeight - titleLineHeight) / 2),
                        titleBudget,
                        style.titleStyle(),
                        theme.text().primary(),
                        false,
                        this.contentScale
                    );
                }

                if (!panel.subtitle().isBlank()) {
                    int subtitleBudget = Math.max(50, bounds.width / 3);
                    int subtitleLineHeight = this.contentTextLineHeight(8, style.subtitleStyle());
                    GuiTextRenderer.drawAligned(
                        graphics,
                        this.field_22793,
                        panel.subtitle(),
                        bounds.right() - subtitleBudget - this.scaled(8),
                        bounds.y + Math.max(this.scaled(4), (headerHeight - subtitleLineHeight) / 2),
                        subtitleBudget,
                        style.subtitleStyle(),
                        theme.text().muted(),
                        false,
                        this.contentScale
                    );
                }
            }
        });

        // The content offset repeats the render lambda's header condition plus 4 scaled pixels, so
        // content clears the accent line drawn at the header bottom.
        int headerHeight = style.renderHeader() && (!panel.title().isBlank() || !panel.subtitle().isBlank())
            ? this.panelHeaderHeight(panel) + this.scaled(4)
            : 0;
        int panelPadding = this.scaled(panel.padding());
        Bounds contentBounds = new Bounds(
            bounds.x + panelPadding,
            bounds.y + headerHeight + panelPadding,
            bounds.width - (panelPadding * 2),
            bounds.height - headerHeight - (panelPadding * 2)
        );
        this.layoutColumn(panel.children(), contentBounds, 0, panel.gap());
    }

    /**
     * Text is wrapped inside the render lambda, so wrapping follows the current font each frame;
     * lines stop when the next would pass the bottom by more than one pixel. With height 30 and
     * step 11 only two lines draw, since the third would end at 33.
     */
    private void buildText(GuiNode.TextNode textNode, Bounds bounds) {
        int color = this.textToneColor(textNode.tone());
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            int lineStep = this.contentTextLineHeight(11, textNode.style());
            int lineY = bounds.y;
            for (class_5481 lineText : GuiTextRenderer.wrapLines(
                this.field_22793,
                textNode.lines(),
                Math.max(this.contentScaled(12), bounds.width),
                textNode.style(),
                color,
                false,
                this.contentScale
            )) {
                if (lineY + lineStep > bounds.bottom() + 1) {
                    break;
                }
                GuiTextRenderer.drawAligned(
                    graphics,
                    this.field_22793,
                    lineText,
                    bounds.x,
                    lineY,
                    bounds.width,
                    textNode.style(),
                    color,
                    false,
                    this.contentScale
                );
                lineY += lineStep;
            }
        });
    }

    /**
     * Splits the width evenly among tabs: width 300 with three tabs and a gap of 2 gives (300 - 4)
     * / 3 = 98 each. The scaled minimum of 58 can push later tabs past the bounds when many tabs
     * share a narrow row.
     */
    private void buildTabs(GuiNode node, Bounds bounds, boolean mainTabs) {
        List<GuiNode.TabItem> items;
        String selectedId;
        if (node instanceof GuiNode.TabsNode tabs) {
            items = tabs.items();
            selectedId = tabs.selectedId();
        } else {
            GuiNode.SubtabsNode subtabs = (GuiNode.SubtabsNode) node;
            items = subtabs.items();
            selectedId = subtabs.selectedId();
        }
        if (items.isEmpty()) {
            return;
        }

        int tabGap = Math.max(1, this.scaled(2));
        int widthPerItem = Math.max(this.scaled(58), (bounds.width - (tabGap * (items.size() - 1))) / items.size());
        int currentX = bounds.x;
        for (GuiNode.TabItem item : items) {
            boolean selected = item.id().equals(selectedId);
            CbbButton.Style buttonStyle = mainTabs
                ? selected ? CbbButton.Style.ACTIVE_TAB : CbbButton.Style.TAB
                : selected ? CbbButton.Style.ACTIVE_SUBTAB : CbbButton.Style.SUBTAB;
            CbbButton button = new CbbButton(
                currentX,
                bounds.y,
                widthPerItem,
                bounds.height,
                class_2561.method_43470(item.label()),
                buttonStyle,
                widget -> this.sendAction(item.action())
            );
            // A tab is clickable only when enabled and carrying an action; otherwise it renders
            // but stays inactive.
            button.field_22763 = item.enabled() && item.action() != null;
            this.addWidget(button);
            currentX += widthPerItem + tabGap;
        }
    }

    /**
     * Registers the sidebar id so its scroll offset survives the purge, maps entry ids to actions
     * for the click callback, and seeds the widget with the stored offset, which the widget
     * reports back on change.
     */
    private void buildSidebar(GuiNode.SidebarListNode sidebar, Bounds bounds) {
        this.activeSidebarIds.add(sidebar.id().value());
        List<CbbSidebarListWidget.Entry> entries = sidebar.entries().stream()
            .map(entry -> new CbbSidebarListWidget.Entry(
                entry.id(),
                entry.title(),
                entry.badge(),
                this.resolveItem(entry.icon()),
                this.scaled(iconSize(entry.icon())),
                entry.portraitIcon(),
                entry.portraitIcon() == null ? class_1799.field_8037 : this.resolveItem(entry.portraitIcon().fallbackIcon()),
                entry.portraitIcon() == null ? this.scaled(GuiRenderDefaults.DEFAULT_ITEM_ICON_SIZE) : this.scaled(iconSize(entry.portraitIcon().fallbackIcon())),
                entry.active(),
                entry.titleStyle(),
                entry.badgeStyle()
            ))
            .toList();
        Map<String, GuiActionDescriptor> actions = new LinkedHashMap<>();
        // Entries sharing an id overwrite one another here, so a click on any of them sends the
        // last entry's action.
        sidebar.entries().forEach(entry -> actions.put(entry.id(), entry.action()));
        this.addWidget(new CbbSidebarListWidget(
            bounds.x,
            bounds.y,
            bounds.width,
            bounds.height,
            entries,
            sidebar.selectedId(),
            entryId -> this.sendAction(actions.get(entryId)),
            this.scaled(sidebar.rowHeight() > 0 ? sidebar.rowHeight() : this.theme().rowHeight()),
            scrollOffset -> this.sidebarScrollOffsets.put(sidebar.id().value(), scrollOffset),
            this.sidebarScrollOffsets.getOrDefault(sidebar.id().value(), 0),
            this.portraitRenderConfig(),
            this.contentScale
        ));
    }

    /**
     * A scroll panel holding exactly one text node becomes a single text scroll widget with its
     * own offset handling; every other shape goes through the generic child-based scroller.
     */
    private void buildScrollPanel(GuiNode.ScrollPanelNode scrollPanel, Bounds bounds) {
        this.activeScrollPanelIds.add(scrollPanel.id().value());
        if (scrollPanel.children().size() == 1 && scrollPanel.children().get(0) instanceof GuiNode.TextNode textNode) {
            GuiTheme theme = this.theme();
            int color = switch (textNode.tone()) {
                case PRIMARY -> theme.text().primary();
                case SECONDARY -> theme.text().secondary();
                case MUTED -> theme.text().muted();
                case INFO -> theme.semanticColors().info();
                case SUCCESS -> theme.semanticColors().success();
                case WARNING -> theme.semanticColors().warning();
                case DANGER -> theme.semanticColors().danger();
                case SPECIAL -> theme.semanticColors().special();
                case INVERSE -> theme.text().inverse();
            };
            Bounds inner = bounds.inset(scrollPanel.padding());
            this.addWidget(new CbbTextScrollWidget(
                inner.x,
                inner.y,
                inner.width,
                inner.height,
                textNode.lines(),
                color,
                textNode.style(),
                true,
                scrollOffset -> this.scrollPanelOffsets.put(scrollPanel.id().value(), scrollOffset),
                this.scrollPanelOffsets.getOrDefault(scrollPanel.id().value(), 0),
                this.contentScale
            ));
            return;
        }

        this.buildGenericScrollPanel(scrollPanel, bounds);
    }

    /**
     * Horizontal panels share the vertical panels' offset map and active id set, so ids must be
     * unique across both kinds.
     */
    private void buildHorizontalScrollPanel(GuiNode.HorizontalScrollPanelNode scrollPanel, Bounds bounds) {
        this.activeScrollPanelIds.add(scrollPanel.id().value());
        this.buildGenericHorizontalScrollPanel(scrollPanel, bounds);
    }

    /**
     * Converts table rows to widget rows with resolved item stacks and scaled icon sizes; row
     * clicks look up the row's action by id, and the widget reports scroll changes back into
     * tableScrollOffsets.
     */
    private void buildTable(GuiNode.DataTableNode table, Bounds bounds) {
        this.activeTableIds.add(table.id().value());
        List<CbbTableWidget.Column> columns = table.columns().stream()
            .map(column -> new CbbTableWidget.Column(column.id(), column.title(), column.width(), column.style()))
            .toList();
        List<CbbTableWidget.Row> rows = table.rows().stream()
            .map(row -> new CbbTableWidget.Row(
                row.id(),
                row.cells(),
                this.resolveItem(row.icon()),
                this.scaled(iconSize(row.icon())),
                row.portraitIcon(),
                row.typeIcon(),
                row.portraitIcon() == null ? class_1799.field_8037 : this.resolveItem(row.portraitIcon().fallbackIcon()),
                row.portraitIcon() == null ? this.scaled(GuiRenderDefaults.DEFAULT_ITEM_ICON_SIZE) : this.scaled(iconSize(row.portraitIcon().fallbackIcon())),
                row.icons().stream().map(this::resolveItem).toList(),
                row.icons().stream().map(icon -> this.scaled(iconSize(icon))).toList(),
                row.iconColumnIndex(),
                row.active(),
                row.textStyle()
            ))
            .toList();
        Map<String, GuiActionDescriptor> actions = new LinkedHashMap<>();
        table.rows().forEach(row -> actions.put(row.id(), row.action()));
        this.addWidget(new CbbTableWidget(
            bounds.x,
            bounds.y,
            bounds.width,
            bounds.height,
            columns,
            rows,
            table.selectedRowId(),
            rowId -> this.sendAction(actions.get(rowId)),
            scrollOffset -> this.tableScrollOffsets.put(table.id().value(), scrollOffset),
            this.scaled(table.rowHeight() > 0 ? table.rowHeight() : this.theme().rowHeight()),
            this.tableScrollOffsets.getOrDefault(table.id().value(), 0),
            this.portraitRenderConfig(),
            this.contentScale,
            table.respectTextStyleScale()
        ));
    }

    /**
     * Records the icon definition and resets rotation and zoom when the id is new relative to the
     * last build or its icon changed, so user adjustments apply only to the item they were made
     * on.
     */
    private void buildItemIcon(GuiNode.ItemIconNode iconNode, Bounds bounds) {
        String itemIconId = iconNode.id().value();
        GuiItemIcon previousIcon = this.itemIconDefinitions.put(itemIconId, iconNode.icon());
        boolean nodeWasNotPresentInPreviousBuild = !this.itemIconIdsFromPreviousBuild.contains(itemIconId);
        boolean iconChanged = !Objects.equals(previousIcon, iconNode.icon());
        if (nodeWasNotPresentInPreviousBuild || iconChanged) {
            this.itemRotationStates.remove(itemIconId);
            this.itemZoomStates.remove(itemIconId);
        }
        // The id is marked as built even when the stack turns out empty below, which keeps its
        // stored state across builds where the item cannot be resolved.
        this.itemIconIdsInCurrentBuild.add(itemIconId);

        class_1799 stack = this.resolveItem(iconNode.icon());
        if (stack.method_7960()) {
            return;
        }
        // An interaction view exists only when rotation, zoom or the debug overlay is requested;
        // plain icons never intercept clicks or scrolls.
        if (iconNode.mouseRotation() || iconNode.scrollZoom() || iconNode.showInteractionArea()) {
            Bounds interactionBounds = portraitInteractionBounds(
                bounds,
                iconNode.interactionWidth(),
                iconNode.interactionHeight(),
                iconNode.interactionOffsetX(),
                iconNode.interactionOffsetY()
            );
            this.itemIconViews.add(new ItemIconView(
                iconNode.id().value(),
                bounds,
                interactionBounds,
                iconNode.mouseRotation(),
                iconNode.mouseRotationInvert(),
                iconNode.showInteractionArea(),
                iconNode.scrollZoom(),
                this.inputLayer()
            ));
        }
        GuiTheme theme = this.theme();
        // A theme style key such as "gold" yields the prefix "theme.gold", from which background,
        // border, activeBorder, shadow and glow keys are derived; null entries are passed where no
        // prefix exists.
        String themePrefix = iconNode.themeStyleKey() == null ? null : "theme." + iconNode.themeStyleKey();
        GuiItemIconRenderConfig renderConfig = iconNode.renderConfig() == null
            ? GuiItemIconRenderConfig.defaults()
            : iconNode.renderConfig();
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            if (iconNode.framed()) {
                GuiCornerRadii radii = GuiCornerRadii.uniform(theme.shapeRadii().iconFrame());
                boolean hovered = bounds.contains(mouseX, mouseY);
                int frameBackground = GuiThemeLoader.metadataFirstColor(theme.surface().panelAlt(), themePrefix == null ? null : themePrefix + ".background", "theme.icons.frameBackground");
                int frameBorder = GuiThemeLoader.metadataFirstColor(theme.border().strong(), hovered && themePrefix != null ? themePrefix + ".activeBorder" : null, themePrefix == null ? null : themePrefix + ".border", hovered ? "theme.icons.frameActiveBorder" : "theme.icons.frameBorder", "theme.icons.frameBorder");
                Integer shadowColor = GuiThemeLoader.metadataFirstColorOrNull(themePrefix == null ? null : themePrefix + ".shadow", "theme.shadows.icon");
                Integer glowColor = GuiThemeLoader.metadataFirstColorOrNull(themePrefix == null ? null : themePrefix + ".glow");
                if (shadowColor != null) {
                    GuiShapeRenderer.drawShadow(graphics, bounds.x, bounds.y, bounds.width, bounds.height, shadowColor, Math.max(1, theme.shadowStrength()), radii);
                }
                if (glowColor != null) {
                    GuiShapeRenderer.drawGlowOutline(graphics, bounds.x, bounds.y, bounds.width, bounds.height, glowColor, Math.max(1, theme.shadowStrength()), radii);
                }
                GuiShapeRenderer.fillRoundedRect(graphics, bounds.x, bounds.y, bounds.width, bounds.height, frameBackground, radii);
                GuiShapeRenderer.drawRoundedOutline(graphics, bounds.x, bounds.y, bounds.width, bounds.height, frameBorder, radii);
            }
            // The icon is centered within the node: bounds 40 wide with a 16 pixel icon start 12
            // in. Rotation and zoom are read from the maps every frame, so drags show without a
            // rebuild.
            int iconSize = this.scaled(iconSize(iconNode.icon()));
            int iconX = bounds.x + Math.max(0, (bounds.width - iconSize) / 2);
            int iconY = bounds.y + Math.max(0, (bounds.height - iconSize) / 2);
            RotationState rotationState = this.itemRotationStates.get(iconNode.id().value());
            float zoomMultiplier = this.itemZoomStates.getOrDefault(iconNode.id().value(), 1.0F);
            GuiTextures.renderItem(
                graphics,
                stack,
                iconX,
                iconY,
                iconSize,
                renderConfig.rotationX() + (rotationState == null ? 0.0F : rotationState.rotationX),
                renderConfig.rotationY() + (rotationState == null ? 0.0F : rotationState.rotationY),
                renderConfig.rotationZ(),
                renderConfig.scaleMultiplier() * zoomMultiplier
            );
            ItemIconView itemIconView = this.findItemIconView(iconNode.id().value());
            if (itemIconView != null && itemIconView.showInteractionArea()) {
                renderPortraitInteractionArea(graphics, itemIconView.interactionBounds());
            }
        });
    }

    /**
     * Only views with mouse rotation start a drag; the click is consumed and the pointer recorded
     * as the origin for the first drag delta.
     */
    private boolean handleItemIconClick(double mouseX, double mouseY) {
        ItemIconView view = this.findItemIconView(mouseX, mouseY, true);
        if (view == null) {
            return false;
        }
        this.draggingItemIconId = view.id();
        this.draggingItemIconInvert = view.mouseRotationInvert();
        this.lastItemIconMouseX = mouseX;
        this.lastItemIconMouseY = mouseY;
        return true;
    }

    /**
     * Vertical movement tilts rotationX, clamped to plus or minus 90, and horizontal movement
     * spins rotationY without limit. Moving up 4 pixels non-inverted gives rotationX - (-4 * 0.75)
     * = +3.
     */
    private boolean handleItemIconDrag(double mouseX, double mouseY) {
        if (this.draggingItemIconId == null) {
            return false;
        }
        float direction = this.draggingItemIconInvert ? -1.0F : 1.0F;
        RotationState rotationState = this.itemRotationStates.computeIfAbsent(
            this.draggingItemIconId,
            ignored -> new RotationState(0.0F, 0.0F)
        );
        rotationState.rotationX = class_3532.method_15363(
            rotationState.rotationX - ((float) (mouseY - this.lastItemIconMouseY) * ITEM_MOUSE_ROTATION_SENSITIVITY * direction),
            -90.0F,
            90.0F
        );
        rotationState.rotationY += (float) ((mouseX - this.lastItemIconMouseX) * ITEM_MOUSE_ROTATION_SENSITIVITY * direction);
        this.lastItemIconMouseX = mouseX;
        this.lastItemIconMouseY = mouseY;
        return true;
    }

    /**
     * Any nonzero scroll moves zoom by exactly one step in the scroll's direction, regardless of
     * the scroll amount.
     */
    private boolean handleItemIconScrollZoom(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0D) {
            return false;
        }
        ItemIconView view = this.findItemIconView(mouseX, mouseY, false);
        if (view == null || !view.scrollZoom()) {
            return false;
        }
        return this.adjustItemIconZoom(view.id(), scrollY > 0.0D ? ITEM_ZOOM_STEP : -ITEM_ZOOM_STEP);
    }

    /**
     * Unlike item icons, portrait rotation and zoom are never reset here, so they persist per id
     * across builds for as long as this screen lives.
     */
    private void buildCobblemonPortrait(GuiNode.CobblemonPortraitNode portraitNode, Bounds bounds) {
        GuiTheme theme = this.theme();
        if (portraitNode.mouseRotation() || portraitNode.scrollZoom() || portraitNode.showInteractionArea()) {
            Bounds interactionBounds = portraitInteractionBounds(
                bounds,
                portraitNode.interactionWidth(),
                portraitNode.interactionHeight(),
                portraitNode.interactionOffsetX(),
                portraitNode.interactionOffsetY()
            );
            this.portraitViews.add(new PortraitView(
                portraitNode.id().value(),
                bounds,
                interactionBounds,
                portraitNode.mouseRotation(),
                portraitNode.mouseRotationInvert(),
                portraitNode.showInteractionArea(),
                portraitNode.scrollZoom(),
                this.inputLayer()
            ));
        }
        // Rotation, zoom and silhouette state are read every frame; when the renderer reports
        // failure, a bordered placeholder with a "?" is drawn instead.
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            RotationState rotationState = this.portraitRotationStates.get(portraitNode.id().value());
            float zoomMultiplier = this.portraitZoomStates.getOrDefault(portraitNode.id().value(), 1.0F);
            boolean silhouette = this.cobblemonPortraitSilhouette(portraitNode.id().value());
            boolean rendered = this.cobblemonPortraitRenderer.render(
                graphics,
                portraitNode,
                bounds.x,
                bounds.y,
                bounds.width,
                bounds.height,
                delta,
                this.portraitRenderConfig(),
                rotationState == null ? 0.0F : rotationState.rotationX,
                rotationState == null ? 0.0F : rotationState.rotationY,
                zoomMultiplier,
                silhouette
            );
            if (!rendered) {
                graphics.method_25294(bounds.x, bounds.y, bounds.right(), bounds.bottom(), theme.surface().panelAlt());
                graphics.method_49601(bounds.x, bounds.y, bounds.width, bounds.height, theme.border().strong());
                class_5481 fallback = GuiTextRenderer.trim(
                    this.field_22793,
                    "?",
                    Math.max(this.contentScaled(8), bounds.width - this.contentScaled(4)),
                    GuiTextStyle.DEFAULT,
                    theme.text().muted(),
                    false,
                    this.contentScale
                );
                GuiTextRenderer.drawCentered(graphics, this.field_22793, fallback, bounds.x + (bounds.width / 2), bounds.y + Math.max(this.contentScaled(3), (bounds.height - this.contentScaled(8)) / 2), theme.text().muted(), this.contentScale);
            }
            PortraitView portraitView = this.findPortraitView(portraitNode.id().value());
            if (portraitView != null && portraitView.showInteractionArea()) {
                renderPortraitInteractionArea(graphics, portraitView.interactionBounds());
            }
        });
    }

    /**
     * Mirrors handleItemIconClick for portraits; portraits are checked first, so a portrait
     * overlapping an item icon wins.
     */
    private boolean handlePortraitClick(double mouseX, double mouseY) {
        PortraitView view = this.findPortraitView(mouseX, mouseY, true);
        if (view == null) {
            return false;
        }
        this.draggingPortraitId = view.id();
        this.draggingPortraitInvert = view.mouseRotationInvert();
        this.lastPortraitMouseX = mouseX;
        this.lastPortraitMouseY = mouseY;
        return true;
    }

    /**
     * Same rotation math as handleItemIconDrag, applied to the portrait rotation map.
     */
    private boolean handlePortraitDrag(double mouseX, double mouseY) {
        if (this.draggingPortraitId == null) {
            return false;
        }
        float direction = this.draggingPortraitInvert ? -1.0F : 1.0F;
        RotationState rotationState = this.portraitRotationStates.computeIfAbsent(this.draggingPortraitId, ignored -> new RotationState(0.0F, 0.0F));
        rotationState.rotationX = class_3532.method_15363(
            rotationState.rotationX - ((float) (mouseY - this.lastPortraitMouseY) * PORTRAIT_MOUSE_ROTATION_SENSITIVITY * direction),
            -90.0F,
            90.0F
        );
        rotationState.rotationY += (float) ((mouseX - this.lastPortraitMouseX) * PORTRAIT_MOUSE_ROTATION_SENSITIVITY * direction);
        this.lastPortraitMouseX = mouseX;
        this.lastPortraitMouseY = mouseY;
        return true;
    }

    /**
     * Same one-step zoom as items, through adjustPortraitZoom.
     */
    private boolean handlePortraitScrollZoom(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0D) {
            return false;
        }
        PortraitView view = this.findPortraitView(mouseX, mouseY, false);
        if (view == null || !view.scrollZoom()) {
            return false;
        }
        return this.adjustPortraitZoom(view.id(), scrollY > 0.0D ? PORTRAIT_ZOOM_STEP : -PORTRAIT_ZOOM_STEP);
    }

    /**
     * Types are resolved each frame; a blank or unknown primary type draws nothing. The drawn icon
     * size is fixed at 18 or 36 and centered, independent of layoutScale.
     */
    private void buildCobblemonTypeIcon(GuiNode.CobblemonTypeIconNode typeIconNode, Bounds bounds) {
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            ElementalType primaryType = this.resolveElementalType(typeIconNode.primaryType());
            if (primaryType == null) {
                return;
            }
            ElementalType secondaryType = this.resolveElementalType(typeIconNode.secondaryType());
            int iconSize = typeIconNode.small() ? 18 : 36;
            float iconX = bounds.x + Math.max(0.0F, (bounds.width - iconSize) / 2.0F);
            float iconY = bounds.y + Math.max(0.0F, (bounds.height - iconSize) / 2.0F);
            new TypeIcon(
                iconX,
                iconY,
                primaryType,
                secondaryType,
                false,
                typeIconNode.small(),
                15.0F,
                7.5F,
                typeIconNode.opacity()
            ).render(graphics);
        });
    }

    /**
     * Nothing is built without field_22787. The widget size is floored at one pixel on each side,
     * and its skin supplier is consulted lazily.
     */
    private void buildSkin(GuiNode.SkinNode skinNode, Bounds bounds) {
        if (this.field_22787 == null) {
            return;
        }
        Supplier<class_8685> skinSupplier = this.createSkinSupplier(skinNode);
        class_8765 widget = new class_8765(
            Math.max(1, bounds.width),
            Math.max(1, bounds.height),
            this.field_22787.method_31974(),
            skinSupplier
        );
        widget.method_48229(bounds.x, bounds.y);
        this.addWidget(widget);
    }

    /**
     * Bars no taller than 12 content-scaled pixels use a compact mode, with the label and percent
     * on one line and a 4 pixel track at the bottom; taller bars put the label above and the track
     * below. Progress 0.456 shows as "46%".
     */
    private void buildProgressBar(GuiNode.ProgressBarNode progressBar, Bounds bounds) {
        GuiTheme theme = this.theme();
        int color = this.roleColor(progressBar.color());
        int labelColor = GuiThemeLoader.metadataFirstColor(theme.text().secondary(), "theme.progressBars.text");
        int valueColor = GuiThemeLoader.metadataFirstColor(theme.text().primary(), "theme.progressBars.text");
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            String percent = Math.round(clamp(progressBar.progress()) * 100.0D) + "%";
            if (bounds.height <= this.contentScaled(12)) {
                if (progressBar.style().showLabel()) {
                    int percentWidth = progressBar.style().showPercent()
                        ? Math.round(this.field_22793.method_1727(percent) * this.contentScale)
                        : 0;
                    int labelWidth = Math.max(this.contentScaled(40), bounds.width - percentWidth - this.contentScaled(10));
                    this.drawTrimmedString(graphics, progressBar.label(), bounds.x, bounds.y, labelWidth, labelColor);
                    if (progressBar.style().showPercent()) {
                        GuiTextRenderer.draw(
                            graphics,
                            this.field_22793,
                            GuiTextRenderer.trim(this.field_22793, percent, percentWidth, GuiTextStyle.DEFAULT, valueColor, false, this.contentScale),
                            bounds.right() - percentWidth,
                            bounds.y,
                            valueColor,
                            this.contentScale
                        );
                    }
                }
                int barY = bounds.bottom() - this.contentScaled(5);
                int barWidth = Math.max(this.contentScaled(24), bounds.width);
                this.renderProgressTrack(graphics, progressBar, bounds.x, barY, barWidth, this.contentScaled(4), color);
                return;
            }
            if (progressBar.style().showLabel()) {
                GuiTextRenderer.draw(
                    graphics,
                    this.field_22793,
                    GuiTextRenderer.trim(this.field_22793, progressBar.label(), Math.max(this.contentScaled(12), bounds.width - this.contentScaled(24)), GuiTextStyle.DEFAULT, labelColor, false, this.contentScale),
                    bounds.x,
                    bounds.y,
                    labelColor,
                    this.contentScale
                );
            }
            int barY = bounds.y + this.contentScaled(12);
            int barHeight = Math.max(this.contentScaled(10), bounds.height - this.contentScaled(12));
            this.renderProgressTrack(graphics, progressBar, bounds.x, barY, bounds.width, barHeight, color);
            if (progressBar.style().showPercent()) {
                int percentWidth = Math.round(this.field_22793.method_1727(percent) * this.contentScale);
                GuiTextRenderer.draw(
                    graphics,
                    this.field_22793,
                    GuiTextRenderer.trim(this.field_22793, percent, percentWidth, GuiTextStyle.DEFAULT, valueColor, false, this.contentScale),
                    bounds.right() - percentWidth - this.contentScaled(2),
                    bounds.y,
                    valueColor,
                    this.contentScale
                );
            }
        });
    }

    /**
     * The label is trimmed to the width minus 4 pixels of padding on each side and vertically
     * centered, with a minimum top offset of 3.
     */
    private void buildBadge(GuiNode.BadgeNode badge, Bounds bounds) {
        GuiTheme theme = this.theme();
        int color = this.roleColor(badge.color());
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            GuiCornerRadii radii = GuiCornerRadii.uniform(theme.shapeRadii().badge());
            int horizontalPadding = this.contentScaled(4);
            int textX = bounds.x + horizontalPadding;
            int textWidth = Math.max(this.contentScaled(10), bounds.width - (horizontalPadding * 2));
            GuiShapeRenderer.fillRoundedRect(graphics, bounds.x, bounds.y, bounds.width, bounds.height, color, radii);
            GuiShapeRenderer.drawRoundedOutline(graphics, bounds.x, bounds.y, bounds.width, bounds.height, theme.border().strong(), radii);
            class_5481 label = GuiTextRenderer.trim(this.field_22793, badge.label(), textWidth, badge.style(), theme.text().primary(), false, this.contentScale);
            GuiTextRenderer.drawAligned(
                graphics,
                this.field_22793,
                label,
                textX,
                bounds.y + Math.max(this.contentScaled(3), (bounds.height - GuiTextRenderer.lineHeight(8, badge.style(), this.contentScale)) / 2),
                textWidth,
                badge.style(),
                theme.text().primary(),
                false,
                this.contentScale
            );
        });
    }

    /**
     * The anonymous subclass handles presses itself: left clicks always, and right clicks when the
     * action payload's "allow_right_click" boolean is set. It sends the pressed button as
     * "mouse_button" and returns false without calling the superclass otherwise.
     */
    private void buildButton(GuiNode.ButtonNode buttonNode, Bounds bounds) {
        CbbButton button = new CbbButton(bounds.x, bounds.y, bounds.width, bounds.height, class_2561.method_43470(buttonNode.label()), style(buttonNode.kind()), buttonNode.labelStyle(), buttonNode.themeStyleKey(), this.contentScale, unused -> this.sendAction(buttonNode.action(), 0)) {
            @Override
            public boolean method_25402(double mouseX, double mouseY, int button) {
                boolean allowRightClick = buttonNode.action() != null
                    && buttonNode.action().payload().method_10577("allow_right_click");
                if (this.field_22763 && this.field_22764 && this.method_25361(mouseX, mouseY) && (button == 0 || (button == 1 && allowRightClick))) {
                    this.method_25354(class_310.method_1551().method_1483());
                    GuiDocumentScreen.this.sendAction(buttonNode.action(), button);
                    return true;
                }
                return false;
            }
        };
        // Buttons without an action are always inactive, whatever the node's enabled flag says.
        button.field_22763 = buttonNode.enabled() && buttonNode.action() != null;
        this.addWidget(button);
    }

    /**
     * The label and style reflect the current value from the document; clicking only sends the
     * action, so the displayed state changes once a new document arrives.
     */
    private void buildToggle(GuiNode.ToggleNode toggleNode, Bounds bounds) {
        CbbButton button = new CbbButton(
            bounds.x,
            bounds.y,
            bounds.width,
            bounds.height,
            class_2561.method_43470(toggleNode.value() ? toggleNode.enabledLabel() : toggleNode.disabledLabel()),
            toggleNode.value() ? CbbButton.Style.SUCCESS : CbbButton.Style.MUTED,
            GuiTextStyle.DEFAULT,
            null,
            this.contentScale,
            widget -> this.sendAction(toggleNode.action())
        );
        button.field_22763 = toggleNode.enabled() && toggleNode.action() != null;
        this.addWidget(button);
    }

    /**
     * A non-blank label takes 12 scaled pixels above the field. Input is filtered by maximum
     * length and the style's input rules, and the initial text is a restored draft when one was
     * captured.
     */
    private void buildTextField(GuiNode.TextFieldNode fieldNode, Bounds bounds) {
        int labelOffset = fieldNode.label() == null || fieldNode.label().isBlank() ? 0 : this.scaled(12);
        this.buildFieldLabel(fieldNode.label(), bounds.x, bounds.y);
        int fieldY = bounds.y + labelOffset;
        int fieldHeight = Math.max(this.scaled(16), bounds.height - labelOffset);
        String fieldId = fieldNode.id().value();
        String serverValue = fieldNode.value();
        String draftValue = this.restoredDraftValue(fieldId, serverValue);
        CbbTextField widget = new CbbTextField(
            this.field_22793,
            bounds.x,
            fieldY,
            bounds.width,
            fieldHeight,
            GuiStyledText.parse(fieldNode.placeholder()),
            draftValue,
            this.scaledInsets(fieldNode.style().contentPadding()),
            fieldNode.style().textStyle(),
            fieldNode.style().visualFormat(),
            composeFilter(
                value -> value.length() <= fieldNode.maxLength(),
                inputRules(fieldNode.style().inputRules())
            ),
            value -> this.onFieldEdited(fieldId, value),
            this.contentScale
        );
        widget.method_1880(Math.max(1, fieldNode.maxLength()));
        // The returned widget is used from here on because addWidget hands back the instance
        // actually registered.
        widget = this.addWidget(widget);
        this.restoreFocusIfNeeded(fieldId, widget, draftValue);
        // lastCommittedValue starts as the server value, so a restored draft that differs from it
        // is immediately dirty and eligible for commit.
        this.fieldBindings.put(fieldId, new FieldBinding(
            fieldId,
            widget,
            FieldType.TEXT,
            fieldNode.commitAction(),
            fieldNode.commitPolicy(),
            serverValue,
            draftValue,
            0L,
            false
        ));
    }

    /**
     * Same flow as buildTextField, but limited to ten characters of digits (or empty) and
     * committed as an integer by commitField.
     */
    private void buildNumberField(GuiNode.NumberFieldNode fieldNode, Bounds bounds) {
        int labelOffset = fieldNode.label() == null || fieldNode.label().isBlank() ? 0 : this.scaled(12);
        this.buildFieldLabel(fieldNode.label(), bounds.x, bounds.y);
        int fieldY = bounds.y + labelOffset;
        int fieldHeight = Math.max(this.scaled(16), bounds.height - labelOffset);
        String fieldId = fieldNode.id().value();
        String serverValue = Integer.toString(fieldNode.value());
        String draftValue = this.restoredDraftValue(fieldId, serverValue);
        CbbTextField widget = new CbbTextField(
            this.field_22793,
            bounds.x,
            fieldY,
            bounds.width,
            fieldHeight,
            GuiStyledText.parse(fieldNode.placeholder()),
            draftValue,
            this.scaledInsets(fieldNode.style().contentPadding()),
            fieldNode.style().textStyle(),
            fieldNode.style().visualFormat(),
            composeFilter(value -> value.length() <= 10, numeric(), inputRules(fieldNode.style().inputRules())),
            value -> this.onFieldEdited(fieldId, value),
            this.contentScale
        );
        widget.method_1880(10);
        widget = this.addWidget(widget);
        this.restoreFocusIfNeeded(fieldId, widget, draftValue);
        this.fieldBindings.put(fieldId, new FieldBinding(
            fieldId,
            widget,
            FieldType.NUMBER,
            fieldNode.commitAction(),
            fieldNode.commitPolicy(),
            serverValue,
            draftValue,
            0L,
            false
        ));
    }

    /**
     * Fills the bounds, outlines them, and centers the trimmed title above the trimmed description
     * around the vertical middle.
     */
    private void buildEmptyState(GuiNode.EmptyStateNode emptyState, Bounds bounds) {
        GuiTheme theme = this.theme();
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            graphics.method_25294(bounds.x, bounds.y, bounds.right(), bounds.bottom(), theme.surface().panel());
            graphics.method_49601(bounds.x, bounds.y, bounds.width, bounds.height, theme.border().subtle());
            class_5481 title = GuiTextRenderer.trim(
                this.field_22793,
                emptyState.title(),
                Math.max(this.contentScaled(12), bounds.width - this.contentScaled(10)),
                GuiTextStyle.DEFAULT,
                theme.text().primary(),
                false,
                this.contentScale
            );
            class_5481 description = GuiTextRenderer.trim(
                this.field_22793,
                emptyState.description(),
                Math.max(this.contentScaled(12), bounds.width - this.contentScaled(10)),
                GuiTextStyle.DEFAULT,
                theme.text().secondary(),
                false,
                this.contentScale
            );
            GuiTextRenderer.drawCentered(graphics, this.field_22793, title, bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2) - this.scaled(8), theme.text().primary(), this.contentScale);
            GuiTextRenderer.drawCentered(graphics, this.field_22793, description, bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2) + this.scaled(4), theme.text().secondary(), this.contentScale);
        });
    }

    /**
     * The top border is always drawn; the background fill appears only when the theme footer
     * background key resolves.
     */
    private void buildFooter(GuiNode.FooterBarNode footerBar, Bounds bounds) {
        GuiTheme theme = this.theme();
        Integer footerBackground = GuiThemeLoader.metadataColorOrNull("theme.footer.background");
        int footerBorder = GuiThemeLoader.metadataFirstColor(theme.border().subtle(), "theme.footer.border");
        int footerText = GuiThemeLoader.metadataFirstColor(theme.text().muted(), "theme.footer.text");
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            if (footerBackground != null) {
                graphics.method_25294(bounds.x, bounds.y, bounds.right(), bounds.bottom(), footerBackground);
            }
            graphics.method_25294(bounds.x, bounds.y, bounds.right(), bounds.y + 1, footerBorder);
            int lineHeight = this.contentTextLineHeight(8, footerBar.style());
            GuiTextRenderer.drawAligned(
                graphics,
                this.field_22793,
                footerBar.status(),
                bounds.x,
                bounds.y + Math.max(this.scaled(5), (bounds.height - lineHeight) / 2),
                Math.max(this.contentScaled(40), bounds.width),
                footerBar.style(),
                footerText,
                false,
                this.contentScale
            );
        });
    }

    /**
     * The label's trim width runs from x to the screen edge rather than to the field's own bounds.
     */
    private void buildFieldLabel(String label, int x, int y) {
        if (label == null || label.isBlank()) {
            return;
        }
        GuiTheme theme = this.theme();
        this.addRenderable((graphics, mouseX, mouseY, delta) -> GuiTextRenderer.draw(
            graphics,
            this.field_22793,
            GuiTextRenderer.trim(this.field_22793, label, Math.max(this.contentScaled(12), this.field_22789 - x - this.contentScaled(8)), GuiTextStyle.DEFAULT, theme.text().secondary(), false, this.contentScale),
            x,
            y,
            theme.text().secondary(),
            this.contentScale
        ));
    }

    /**
     * Vertical layout: fixed heights are scaled and capped, grow children share the remainder, and
     * the rest take preferred heights. With an inner height 100, gap 4 and children fixed 20, grow
     * 1, preferred 30, the remainder is 92 - 50 = 42, giving tops at 0, 24 and 70.
     */
    private void layoutColumn(List<GuiNode> children, Bounds bounds, int padding, int gap) {
        List<GuiNode> visibleChildren = children.stream().filter(GuiNode::visible).toList();
        if (visibleChildren.isEmpty()) {
            return;
        }

        int scaledPadding = this.scaled(padding);
        int scaledGap = this.scaled(gap);

        Bounds inner = bounds.inset(scaledPadding);
        int available = inner.height - (scaledGap * Math.max(0, visibleChildren.size() - 1));
        int fixedSpace = 0;
        int totalGrow = 0;
        List<Integer> heights = new ArrayList<>(visibleChildren.size());

        for (GuiNode child : visibleChildren) {
            int fixed = child.box().height();
            if (fixed != GuiBox.AUTO) {
                int measured = Math.min(this.scaled(fixed), inner.height);
                heights.add(measured);
                fixedSpace += measured;
                continue;
            }
            if (child.box().growY() > 0) {
                heights.add(-1);
                totalGrow += child.box().growY();
                continue;
            }

            int preferred = Math.min(this.preferredHeight(child, inner.width), inner.height);
            heights.add(preferred);
            fixedSpace += preferred;
        }

        int remaining = Math.max(0, available - fixedSpace);
        int y = inner.y;
        for (int index = 0; index < visibleChildren.size(); index++) {
            GuiNode child = visibleChildren.get(index);
            int height = heights.get(index);
            if (height < 0) {
                if (totalGrow <= 0) {
                    height = remaining;
                } else if (index == visibleChildren.size() - 1) {
                    height = Math.max(0, inner.bottom() - y);
                } else {
                    height = Math.max(0, (remaining * child.box().growY()) / totalGrow);
                }
            }

            int width = child.box().width() == GuiBox.AUTO
                ? inner.width
                : Math.min(this.scaled(child.box().width()), inner.width);
            // growX forces full width even when an explicit width was given.
            if (child.box().growX() > 0) {
                width = inner.width;
            }

            this.buildNode(child, new Bounds(inner.x, y, width, Math.max(0, height)));
            y += height + scaledGap;
        }
    }

    /**
     * Vertical scroller that scrolls by whole children. Children are measured at full width to
     * decide whether a scrollbar is needed, then re-measured at the narrowed width, since narrower
     * text can wrap into more lines and change the answer.
     */
    private void buildGenericScrollPanel(GuiNode.ScrollPanelNode scrollPanel, Bounds bounds) {
        List<GuiNode> visibleChildren = scrollPanel.children().stream().filter(GuiNode::visible).toList();
        if (visibleChildren.isEmpty()) {
            this.scrollPanelViews.remove(scrollPanel.id().value());
            return;
        }

        int scaledPadding = this.scaled(scrollPanel.padding());
        int scaledGap = this.scaled(scrollPanel.gap());
        Bounds padded = bounds.inset(scaledPadding);
        if (padded.width <= 0 || padded.height <= 0) {
            this.scrollPanelViews.remove(scrollPanel.id().value());
            return;
        }

        List<Integer> fullWidthHeights = this.measureColumnHeights(visibleChildren, padded.width);
        int visibleCountWithoutScrollbar = this.visibleChildCount(fullWidthHeights, padded.height, scaledGap);
        boolean scrollbarVisible = GuiScrollBar.isVisible(visibleCountWithoutScrollbar, visibleChildren.size());
        int contentWidth = Math.max(0, padded.width - GuiScrollBar.reservedWidth(scrollbarVisible));

        List<Integer> heights = this.measureColumnHeights(visibleChildren, contentWidth);
        int visibleCount = this.visibleChildCount(heights, padded.height, scaledGap);
        scrollbarVisible = GuiScrollBar.isVisible(visibleCount, visibleChildren.size());
        if (scrollbarVisible) {
            contentWidth = Math.max(0, padded.width - GuiScrollBar.reservedWidth(true));
            heights = this.measureColumnHeights(visibleChildren, contentWidth);
            visibleCount = this.visibleChildCount(heights, padded.height, scaledGap);
        } else {
            contentWidth = padded.width;
        }
        // The offset is clamped so the last page is still full: 10 children with 4 fitting gives a
        // maximum offset of 6. The clamped value is written back so stale offsets from a longer
        // list shrink.
        int maxOffset = Math.max(0, visibleChildren.size() - Math.max(1, visibleCount));
        int scrollOffset = Math.max(0, Math.min(this.scrollPanelOffsets.getOrDefault(scrollPanel.id().value(), 0), maxOffset));
        this.scrollPanelOffsets.put(scrollPanel.id().value(), scrollOffset);

        int y = padded.y;
        int rendered = 0;
        for (int index = scrollOffset; index < visibleChildren.size(); index++) {
            int height = heights.get(index);
            // The first child at the offset always renders even when taller than the viewport, so
            // oversized children never leave the panel empty.
            if (rendered > 0 && y + height > padded.bottom()) {
                break;
            }
            this.buildNode(visibleChildren.get(index), new Bounds(padded.x, y, contentWidth, Math.max(0, height)));
            y += height + scaledGap;
            rendered++;
            if (y >= padded.bottom()) {
                break;
            }
        }

        // The view records the offset at build time; handlers prefer the live value in
        // scrollPanelOffsets and fall back to this snapshot.
        if (scrollbarVisible) {
            ScrollPanelView view = new ScrollPanelView(
                scrollPanel.id().value(),
                padded.x,
                padded.y,
                padded.right(),
                padded.bottom(),
                ScrollPanelAxis.VERTICAL,
                Math.max(1, visibleCount),
                visibleChildren.size(),
                scrollOffset,
                this.inputLayer()
            );
            this.scrollPanelViews.put(scrollPanel.id().value(), view);
            this.renderScrollPanelBar(view);
        } else {
            this.scrollPanelViews.remove(scrollPanel.id().value());
        }
    }

    /**
     * Horizontal twin of buildGenericScrollPanel: widths replace heights, and the scrollbar
     * reserves height rather than width.
     */
    private void buildGenericHorizontalScrollPanel(GuiNode.HorizontalScrollPanelNode scrollPanel, Bounds bounds) {
        List<GuiNode> visibleChildren = scrollPanel.children().stream().filter(GuiNode::visible).toList();
        if (visibleChildren.isEmpty()) {
            this.scrollPanelViews.remove(scrollPanel.id().value());
            return;
        }

        int scaledPadding = this.scaled(scrollPanel.padding());
        int scaledGap = this.scaled(scrollPanel.gap());
        Bounds padded = bounds.inset(scaledPadding);
        if (padded.width <= 0 || padded.height <= 0) {
            this.scrollPanelViews.remove(scrollPanel.id().value());
            return;
        }

        List<Integer> fullWidths = this.measureRowWidths(visibleChildren, padded.height);
        int visibleCountWithoutScrollbar = this.visibleChildCountByWidth(fullWidths, padded.width, scaledGap);
        boolean scrollbarVisible = GuiHorizontalScrollBar.isVisible(visibleCountWithoutScrollbar, visibleChildren.size());
        int contentHeight = Math.max(0, padded.height - GuiHorizontalScrollBar.reservedHeight(scrollbarVisible));

        List<Integer> widths = this.measureRowWidths(visibleChildren, contentHeight);
        int visibleCount = this.visibleChildCountByWidth(widths, padded.width, scaledGap);
        scrollbarVisible = GuiHorizontalScrollBar.isVisible(visibleCount, visibleChildren.size());
        if (scrollbarVisible) {
            contentHeight = Math.max(0, padded.height - GuiHorizontalScrollBar.reservedHeight(true));
            widths = this.measureRowWidths(visibleChildren, contentHeight);
            visibleCount = this.visibleChildCountByWidth(widths, padded.width, scaledGap);
        } else {
            contentHeight = padded.height;
        }
        int maxOffset = Math.max(0, visibleChildren.size() - Math.max(1, visibleCount));
        int scrollOffset = Math.max(0, Math.min(this.scrollPanelOffsets.getOrDefault(scrollPanel.id().value(), 0), maxOffset));
        this.scrollPanelOffsets.put(scrollPanel.id().value(), scrollOffset);

        int x = padded.x;
        int rendered = 0;
        for (int index = scrollOffset; index < visibleChildren.size(); index++) {
            GuiNode child = visibleChildren.get(index);
            int width = widths.get(index);
            if (rendered > 0 && x + width > padded.right()) {
                break;
            }
            // Children default to the full content height; an explicit height is scaled and
            // capped, and growY forces the full height back.
            int childHeight = child.box().height() == GuiBox.AUTO
                ? contentHeight
                : Math.min(this.scaled(child.box().height()), contentHeight);
            if (child.box().growY() > 0) {
                childHeight = contentHeight;
            }
            this.buildNode(child, new Bounds(x, padded.y, Math.max(0, width), Math.max(0, childHeight)));
            x += width + scaledGap;
            rendered++;
            if (x >= padded.right()) {
                break;
            }
        }

        if (scrollbarVisible) {
            ScrollPanelView view = new ScrollPanelView(
                scrollPanel.id().value(),
                padded.x,
                padded.y,
                padded.right(),
                padded.bottom(),
                ScrollPanelAxis.HORIZONTAL,
                Math.max(1, visibleCount),
                visibleChildren.size(),
                scrollOffset,
                this.inputLayer()
            );
            this.scrollPanelViews.put(scrollPanel.id().value(), view);
            this.renderScrollPanelBar(view);
        } else {
            this.scrollPanelViews.remove(scrollPanel.id().value());
        }
    }

    /**
     * Horizontal counterpart of layoutColumn with the same fixed, grow and preferred passes
     * applied to widths; the last grow child extends to the inner right edge.
     */
    private void layoutRow(List<GuiNode> children, Bounds bounds, int padding, int gap) {
        List<GuiNode> visibleChildren = children.stream().filter(GuiNode::visible).toList();
        if (visibleChildren.isEmpty()) {
            return;
        }

        int scaledPadding = this.scaled(padding);
        int scaledGap = this.scaled(gap);

        Bounds inner = bounds.inset(scaledPadding);
        int available = inner.width - (scaledGap * Math.max(0, visibleChildren.size() - 1));
        int fixedSpace = 0;
        int totalGrow = 0;
        List<Integer> widths = new ArrayList<>(visibleChildren.size());

        for (GuiNode child : visibleChildren) {
            int fixed = child.box().width();
            if (fixed != GuiBox.AUTO) {
                int measured = Math.min(this.scaled(fixed), inner.width);
                widths.add(measured);
                fixedSpace += measured;
                continue;
            }
            if (child.box().growX() > 0) {
                widths.add(-1);
                totalGrow += child.box().growX();
                continue;
            }

            int preferred = Math.min(this.preferredWidth(child, inner.height), inner.width);
            widths.add(preferred);
            fixedSpace += preferred;
        }

        int remaining = Math.max(0, available - fixedSpace);
        int x = inner.x;
        for (int index = 0; index < visibleChildren.size(); index++) {
            GuiNode child = visibleChildren.get(index);
            int width = widths.get(index);
            if (width < 0) {
                if (totalGrow <= 0) {
                    width = remaining;
                } else if (index == visibleChildren.size() - 1) {
                    width = Math.max(0, inner.right() - x);
                } else {
                    width = Math.max(0, (remaining * child.box().growX()) / totalGrow);
                }
            }

            int height = child.box().height() == GuiBox.AUTO
                ? inner.height
                : Math.min(this.scaled(child.box().height()), inner.height);
            if (child.box().growY() > 0) {
                height = inner.height;
            }

            this.buildNode(child, new Bounds(x, inner.y, Math.max(0, width), height));
            x += width + scaledGap;
        }
    }

    /**
     * Scales each inset side independently through scaled(), so positive sides keep at least one
     * pixel.
     */
    private GuiInsets scaledInsets(GuiInsets insets) {
        return new GuiInsets(
            this.scaled(insets.top()),
            this.scaled(insets.right()),
            this.scaled(insets.bottom()),
            this.scaled(insets.left())
        );
    }

    private GuiInsets scaledInsets(GuiInsets insets, float multiplier) {
        return new GuiInsets(
            this.scaled(insets.top(), multiplier),
            this.scaled(insets.right(), multiplier),
            this.scaled(insets.bottom(), multiplier),
            this.scaled(insets.left(), multiplier)
        );
    }

    /**
     * Popup-layer renderables are held in popupDrawables for renderPopupLayer; base-layer ones go
     * through method_37060.
     */
    private <T extends class_4068> T addRenderable(T renderable) {
        if (this.buildLayer == BuildLayer.POPUP) {
            this.popupDrawables.add(renderable);
            return renderable;
        }
        return this.method_37060(renderable);
    }

    /**
     * Fixed heights are scaled; automatic ones use preferredHeight at a width of at least 1 so
     * text wrapping never sees zero width.
     */
    private List<Integer> measureColumnHeights(List<GuiNode> children, int width) {
        List<Integer> heights = new ArrayList<>(children.size());
        int safeWidth = Math.max(1, width);
        for (GuiNode child : children) {
            int fixed = child.box().height();
            if (fixed != GuiBox.AUTO) {
                heights.add(Math.max(0, this.scaled(fixed)));
                continue;
            }
            heights.add(Math.max(0, this.preferredHeight(child, safeWidth)));
        }
        return heights;
    }

    private List<Integer> measureRowWidths(List<GuiNode> children, int height) {
        List<Integer> widths = new ArrayList<>(children.size());
        int safeHeight = Math.max(1, height);
        for (GuiNode child : children) {
            int fixed = child.box().width();
            if (fixed != GuiBox.AUTO) {
                widths.add(Math.max(0, this.scaled(fixed)));
                continue;
            }
            widths.add(Math.max(0, this.preferredWidth(child, safeHeight)));
        }
        return widths;
    }

    /**
     * Counts children that fit from the start of the list: heights 30, 30, 30 in 70 with gap 4
     * give 30, then 64, then 98, which overflows, so 2. The result is at least 1 even when the
     * first child alone overflows.
     */
    private int visibleChildCount(List<Integer> heights, int maxHeight, int gap) {
        if (heights.isEmpty()) {
            return 0;
        }
        int used = 0;
        int count = 0;
        for (int height : heights) {
            int next = count == 0 ? height : used + gap + height;
            if (count > 0 && next > maxHeight) {
                break;
            }
            used = next;
            count++;
            if (used >= maxHeight) {
                break;
            }
        }
        return Math.max(1, count);
    }

    private int visibleChildCountByWidth(List<Integer> widths, int maxWidth, int gap) {
        if (widths.isEmpty()) {
            return 0;
        }
        int used = 0;
        int count = 0;
        for (int width : widths) {
            int next = count == 0 ? width : used + gap + width;
            if (count > 0 && next > maxWidth) {
                break;
            }
            used = next;
            count++;
            if (used >= maxWidth) {
                break;
            }
        }
        return Math.max(1, count);
    }

    /**
     * Moves one child per notch, up for positive scroll, among panels accepting input under the
     * pointer. At either end the event is still consumed so it does not reach outer widgets, but
     * no rebuild happens.
     */
    private boolean handleScrollPanelWheel(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0D) {
            return false;
        }
        ScrollPanelView view = this.scrollPanelViews.values().stream()
            .filter(candidate -> candidate.contains(mouseX, mouseY) && this.acceptsInputLayer(candidate.layer()))
            .findFirst()
            .orElse(null);
        if (view == null) {
            return false;
        }

        int current = this.scrollPanelOffsets.getOrDefault(view.id(), view.scrollOffset());
        int maxOffset = Math.max(0, view.totalItems() - view.visibleItems());
        int next = scrollY > 0.0D ? Math.max(0, current - 1) : Math.min(maxOffset, current + 1);
        if (next == current) {
            return true;
        }

        this.scrollPanelOffsets.put(view.id(), next);
        this.rebuildDocument();
        return true;
    }

    /**
     * Pressing on the thumb starts a drag at the grab point without moving; pressing on the track
     * centers the thumb on the pointer, jumps there and continues as a drag.
     */
    private boolean handleScrollPanelClick(double mouseX, double mouseY) {
        ScrollPanelView view = this.scrollPanelViews.values().stream()
            .filter(candidate -> this.acceptsInputLayer(candidate.layer()) && candidate.containsScrollbar(mouseX, mouseY))
            .findFirst()
            .orElse(null);
        if (view == null) {
            return false;
        }

        int currentOffset = this.scrollPanelOffsets.getOrDefault(view.id(), view.scrollOffset());
        int thumbStart = view.thumbStart(currentOffset);
        int thumbSize = view.thumbSize();
        double mouseAxis = view.axisCoordinate(mouseX, mouseY);
        if (mouseAxis >= thumbStart && mouseAxis <= thumbStart + thumbSize) {
            this.draggingScrollPanelId = view.id();
            this.draggingScrollPanelGrabOffset = mouseAxis - thumbStart;
            return true;
        }

        this.draggingScrollPanelId = view.id();
        this.draggingScrollPanelGrabOffset = thumbSize / 2.0D;
        int next = view.scrollOffsetForMouse(mouseX, mouseY, this.draggingScrollPanelGrabOffset);
        this.scrollPanelOffsets.put(view.id(), next);
        this.rebuildDocument();
        return true;
    }

    /**
     * A drag whose panel lost its scrollbar view in the last rebuild is cancelled; otherwise the
     * document is rebuilt only when the computed child offset actually changes.
     */
    private boolean handleScrollPanelDrag(double mouseX, double mouseY) {
        if (this.draggingScrollPanelId == null) {
            return false;
        }
        ScrollPanelView view = this.scrollPanelViews.get(this.draggingScrollPanelId);
        if (view == null) {
            this.draggingScrollPanelId = null;
            return false;
        }

        int next = view.scrollOffsetForMouse(mouseX, mouseY, this.draggingScrollPanelGrabOffset);
        int current = this.scrollPanelOffsets.getOrDefault(view.id(), view.scrollOffset());
        if (next != current) {
            this.scrollPanelOffsets.put(view.id(), next);
            this.rebuildDocument();
        }
        return true;
    }

    /**
     * The offset is read live from scrollPanelOffsets each frame so the bar tracks changes made
     * since the view was built.
     */
    private void renderScrollPanelBar(ScrollPanelView view) {
        this.addRenderable((graphics, mouseX, mouseY, delta) -> {
            boolean hovered = view.containsScrollbar(mouseX, mouseY);
            boolean dragging = view.id().equals(this.draggingScrollPanelId);
            int scrollOffset = this.scrollPanelOffsets.getOrDefault(view.id(), view.scrollOffset());
            if (view.axis() == ScrollPanelAxis.HORIZONTAL) {
                GuiHorizontalScrollBar.render(
                    graphics,
                    this.theme(),
                    view.areaLeft(),
                    view.areaTop(),
                    view.areaRight(),
                    view.areaBottom(),
                    view.visibleItems(),
                    view.totalItems(),
                    scrollOffset,
                    hovered,
                    dragging
                );
            } else {
                GuiScrollBar.render(
                    graphics,
                    this.theme(),
                    view.areaTop(),
                    view.areaBottom(),
                    view.areaRight(),
                    view.visibleItems(),
                    view.totalItems(),
                    scrollOffset,
                    hovered,
                    dragging
                );
            }
        });
    }

    /**
     * Popup widgets go through super.method_25429 and are also added to popupDrawables so they
     * draw in the popup layer; only the topmost popup keeps its widgets active. Base widgets go
     * through method_37063 and are tracked in baseWidgets.
     */
    private <T extends class_339> T addWidget(T widget) {
        if (this.buildLayer == BuildLayer.POPUP) {
            T added = super.method_25429(widget);
            added.field_22763 = added.field_22763 && this.popupBuildIndex == this.topPopupIndex;
            this.popupWidgets.add(added);
            this.popupDrawables.add(added);
            return added;
        }
        T added = this.method_37063(widget);
        this.baseWidgets.add(added);
        return added;
    }

    /**
     * Drops offsets whose ids were not built in this pass, so a panel that leaves and returns
     * starts at offset zero.
     */
    private void purgeDetachedScrollState() {
        this.scrollPanelOffsets.keySet().removeIf(id -> !this.activeScrollPanelIds.contains(id));
        this.sidebarScrollOffsets.keySet().removeIf(id -> !this.activeSidebarIds.contains(id));
        this.tableScrollOffsets.keySet().removeIf(id -> !this.activeTableIds.contains(id));
    }

    /**
     * Sets field_22764 on every popup widget according to whether a popup is active.
     */
    private void updateWidgetInteractivity() {
        this.popupWidgets.forEach(widget -> widget.field_22764 = this.activePopupView != null);
    }

    /**
     * The dim backdrop and popup content are each drawn inside their own pose push with a depth
     * translation, popped afterwards so base-layer depth is not affected.
     */
    private void renderPopupLayer(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (this.activePopupView == null) {
            return;
        }

        graphics.method_51452();
        if (this.activePopupView.popup().dimBackdrop()) {
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0.0F, 0.0F, POPUP_BACKDROP_Z);
            graphics.method_25294(
                0,
                0,
                this.field_22789,
                this.field_22790,
                this.popupBackdropColor(this.activePopupView.popup())
            );
            graphics.method_51452();
            graphics.method_51448().method_22909();
        }
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, POPUP_CONTENT_Z);
        for (class_4068 renderable : this.popupDrawables) {
            renderable.method_25394(graphics, mouseX, mouseY, delta);
        }
        graphics.method_51452();
        graphics.method_51448().method_22909();
    }

    private void renderMessageLayer(class_332 graphics) {
        GuiMessagePopupRenderer.render(graphics, this.field_22793, this.activeMessageViews);
    }

    private boolean hasActiveModalPopup() {
        return this.activePopupView != null && this.activePopupView.popup().modal();
    }

    /**
     * Under a modal popup, any left click outside its bounds is consumed; the dismiss action is
     * sent only when the popup allows outside-click closing and has one.
     */
    private boolean handleModalOutsideClick(double mouseX, double mouseY) {
        if (!this.hasActiveModalPopup()) {
            return false;
        }
        if (this.activePopupView.bounds().contains(mouseX, mouseY)) {
            return false;
        }

        GuiPopup popup = this.activePopupView.popup();
        if (popup.closeOnOutsideClick() && popup.dismissAction() != null) {
            this.sendAction(popup.dismissAction());
        }
        return true;
    }

    /**
     * Consumes the key whenever a modal popup is active; the dismiss action goes out only when the
     * popup allows it and defines one.
     */
    private boolean handlePopupEsc() {
        if (!this.hasActiveModalPopup()) {
            return false;
        }
        GuiPopup popup = this.activePopupView.popup();
        if (popup.closeOnEsc() && popup.dismissAction() != null) {
            this.sendAction(popup.dismissAction());
        }
        return true;
    }

    /**
     * Commits every focused field whose policy allows commit on Enter, reporting whether at least
     * one commit was actually sent.
     */
    private boolean commitFocusedField() {
        boolean committed = false;
        for (FieldBinding binding : this.fieldBindings.values()) {
            if (binding.widget.method_25370() && binding.policy.commitOnEnter()) {
                committed |= this.commitField(binding, FieldCommitSource.ENTER);
            }
        }
        return committed;
    }

    /**
     * Any focused field not under the click is committed as a blur, even when its policy disables
     * commit on blur.
     */
    private void commitFocusedFieldsOnOutsideClick(double mouseX, double mouseY) {
        for (FieldBinding binding : this.fieldBindings.values()) {
            if (!binding.widget.method_25370() || binding.widget.method_25405(mouseX, mouseY)) {
                continue;
            }

            this.commitField(binding, FieldCommitSource.BLUR);
        }
    }

    /**
     * Sends the field's action with "commit_source" and "value" added. Clean fields or fields
     * without an action send nothing. Number drafts must be all digits and fit an int:
     * "9999999999" passes the ten-digit filter but fails parseInt, so nothing is sent and the
     * field stays dirty.
     */
    private boolean commitField(FieldBinding binding, FieldCommitSource commitSource) {
        if (binding.action == null || !binding.isDirty()) {
            // lastFocused is refreshed on every exit path so the tick loop does not detect the
            // same blur again on its next pass.
            binding.lastFocused = binding.widget.method_25370();
            return false;
        }
        class_2487 payload = binding.action.payload().method_10553();
        payload.method_10582("commit_source", commitSource.id());
        if (binding.type == FieldType.NUMBER) {
            if (binding.draftValue.isBlank() || !binding.draftValue.chars().allMatch(Character::isDigit)) {
                binding.lastFocused = binding.widget.method_25370();
                return false;
            }
            int numericValue;
            try {
                numericValue = Integer.parseInt(binding.draftValue);
            } catch (NumberFormatException exception) {
                binding.lastFocused = binding.widget.method_25370();
                return false;
            }
            payload.method_10569("value", numericValue);
        } else {
            payload.method_10582("value", binding.draftValue);
        }
        ClientPlayNetworking.send(new GuiActionPayload(this.sessionId.value(), binding.action.actionId(), payload));
        // Marking the draft as committed makes the field clean until the next edit, which stops
        // repeated debounce and blur commits.
        binding.lastCommittedValue = binding.draftValue;
        binding.lastFocused = binding.widget.method_25370();
        return true;
    }

    /**
     * Edit callbacks arrive before the binding exists while the widget is being constructed; those
     * are ignored, which is harmless since the initial draft is recorded on the binding.
     */
    private void onFieldEdited(String nodeId, String value) {
        FieldBinding binding = this.fieldBindings.get(nodeId);
        if (binding == null) {
            return;
        }

        binding.draftValue = value;
        // Each edit restarts the debounce window measured in the tick loop.
        binding.lastEditedTick = this.tickCounter;
    }

    /**
     * Dirty drafts are kept for every field; the focused field's draft is kept even when clean,
     * along with its cursor and selection, so focus returns exactly after rebuild.
     */
    private void captureFieldDraftState() {
        this.pendingDraftValues.clear();
        this.clearPendingFocusedFieldState();
        for (FieldBinding binding : this.fieldBindings.values()) {
            if (binding.isDirty()) {
                this.pendingDraftValues.put(binding.nodeId, binding.draftValue);
            }
            if (binding.widget.method_25370()) {
                this.pendingFocusedFieldId = binding.nodeId;
                this.pendingDraftValues.put(binding.nodeId, binding.draftValue);
                this.pendingFocusedCursorPos = clampTextIndex(binding.draftValue, binding.widget.method_1881());
                this.pendingFocusedSelectionPos = readSelectionPosition(binding.widget, this.pendingFocusedCursorPos);
            }
        }
    }

    /**
     * Fields without a captured draft fall back to the value the server sent.
     */
    private String restoredDraftValue(String fieldId, String serverValue) {
        return this.pendingDraftValues.getOrDefault(fieldId, serverValue);
    }

    /**
     * Only the previously focused field is refocused; stored positions are clamped to the restored
     * text, so a draft shortened by the server cannot leave the cursor past the end.
     */
    private void restoreFocusIfNeeded(String fieldId, CbbTextField widget, String value) {
        if (this.pendingFocusedFieldId == null || !this.pendingFocusedFieldId.equals(fieldId)) {
            return;
        }

        int cursorPos = clampTextIndex(value, this.pendingFocusedCursorPos >= 0 ? this.pendingFocusedCursorPos : value.length());
        int selectionPos = clampTextIndex(value, this.pendingFocusedSelectionPos >= 0 ? this.pendingFocusedSelectionPos : cursorPos);
        this.method_25395(widget);
        widget.method_25365(true);
        widget.method_1875(cursorPos);
        widget.method_1884(selectionPos);
    }

    private void clearPendingFocusedFieldState() {
        this.pendingFocusedFieldId = null;
        this.pendingFocusedCursorPos = -1;
        this.pendingFocusedSelectionPos = -1;
    }

    /**
     * Reads the selection end reflectively from getHighlightPos when available, falling back to
     * the cursor, then clamps it to the widget's current text.
     */
    private static int readSelectionPosition(CbbTextField widget, int fallback) {
        return clampTextIndex(widget.method_1882(), invokeIntGetter(widget, fallback, "getHighlightPos"));
    }

    // Looks up an int getter by reflection; returns the fallback when none of the named methods exists.
    private static int invokeIntGetter(Object target, int fallback, String... methodNames) {
        // A method that exists but returns something other than an Integer is skipped like a
        // missing one.
        for (String methodName : methodNames) {
            try {
                Object value = target.getClass().getMethod(methodName).invoke(target);
                if (value instanceof Integer integer) {
                    return integer;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return fallback;
    }

    /**
     * Actions sent without a button leave "mouse_button" out of the payload entirely.
     */
    private void sendAction(GuiActionDescriptor descriptor) {
        this.sendAction(descriptor, null);
    }

    private void sendAction(GuiActionDescriptor descriptor, Integer mouseButton) {
        if (descriptor == null) {
            return;
        }
        // The action is rebuilt around the payload returned by method_10553, with the button added
        // before any local handling so local actions see the same payload the server would.
        class_2487 payload = descriptor.payload().method_10553();
        if (mouseButton != null) {
            payload.method_10569("mouse_button", mouseButton);
        }
        GuiActionDescriptor effectiveDescriptor = new GuiActionDescriptor(descriptor.actionId(), payload);
        // Local zoom actions return here, before field commits and before the cooldown, so they
        // never throttle or reach the server.
        if (this.handleClientLocalAction(effectiveDescriptor)) {
            return;
        }
        // Focused dirty fields are committed before the cooldown check, so their values go out
        // even when the action itself is throttled.
        this.commitFocusedDirtyFieldsBeforeAction();
        if (this.isActionOnCooldown(effectiveDescriptor.actionId())) {
            return;
        }
        ClientPlayNetworking.send(new GuiActionPayload(this.sessionId.value(), effectiveDescriptor.actionId(), effectiveDescriptor.payload()));
    }

    /**
     * Recognizes payloads tagged as portrait or item zoom and applies the zoom delta locally. A
     * tagged payload missing its id or delta, or naming an unknown local action, returns false and
     * is sent to the server like any other action.
     */
    private boolean handleClientLocalAction(GuiActionDescriptor descriptor) {
        class_2487 payload = descriptor.payload();
        if (payload == null || !payload.method_10573(LOCAL_ACTION_KEY, 8)) {
            return false;
        }
        String localAction = payload.method_10558(LOCAL_ACTION_KEY);
        if (LOCAL_ACTION_PORTRAIT_ZOOM.equals(localAction)) {
            if (!payload.method_10573(LOCAL_ACTION_PORTRAIT_ID_KEY, 8) || !payload.method_10573(LOCAL_ACTION_ZOOM_DELTA_KEY, 5)) {
                return false;
            }
            return this.adjustPortraitZoom(payload.method_10558(LOCAL_ACTION_PORTRAIT_ID_KEY), payload.method_10583(LOCAL_ACTION_ZOOM_DELTA_KEY));
        }
        if (LOCAL_ACTION_ITEM_ZOOM.equals(localAction)) {
            if (!payload.method_10573(LOCAL_ACTION_ITEM_ID_KEY, 8) || !payload.method_10573(LOCAL_ACTION_ZOOM_DELTA_KEY, 5)) {
                return false;
            }
            return this.adjustItemIconZoom(payload.method_10558(LOCAL_ACTION_ITEM_ID_KEY), payload.method_10583(LOCAL_ACTION_ZOOM_DELTA_KEY));
        }
        return false;
    }

    /**
     * Unlike the tick loop, this commits focused dirty fields regardless of their blur policy,
     * reporting the source as blur.
     */
    private void commitFocusedDirtyFieldsBeforeAction() {
        for (FieldBinding binding : this.fieldBindings.values()) {
            if (binding.widget.method_25370() && binding.isDirty()) {
                this.commitField(binding, FieldCommitSource.BLUR);
            }
        }
    }

    /**
     * With a 50 ms cooldown, a send at 1000 sets the ready time to 1050; a repeat at 1030 is
     * dropped and one at 1050 goes through. A resolved cooldown of zero removes the entry and
     * never throttles.
     */
    private boolean isActionOnCooldown(String actionId) {
        long cooldownMs = this.resolveActionCooldownMs(actionId);
        if (cooldownMs <= 0L) {
            this.actionCooldownUntilMs.remove(actionId);
            return false;
        }

        long now = System.currentTimeMillis();
        long readyAt = this.actionCooldownUntilMs.getOrDefault(actionId, 0L);
        if (now < readyAt) {
            return true;
        }

        this.actionCooldownUntilMs.put(actionId, now + cooldownMs);
        return false;
    }

    /**
     * The action-specific key wins over the default key and the constant; negative metadata values
     * clamp to zero.
     */
    private long resolveActionCooldownMs(String actionId) {
        Integer actionSpecific = this.metadataOptionalInt(ACTION_COOLDOWN_ACTION_METADATA_PREFIX + actionId);
        if (actionSpecific != null) {
            return Math.max(0, actionSpecific);
        }

        Integer global = this.metadataOptionalInt(ACTION_COOLDOWN_DEFAULT_METADATA_KEY);
        if (global != null) {
            return Math.max(0, global);
        }

        return ACTION_CLICK_COOLDOWN_MS;
    }

    private GuiTheme theme() {
        return this.resolvedTheme;
    }

    /**
     * Intrinsic width used by rows and auto-sized popups. Text-bearing nodes measure their text
     * plus padding, with scaled minimums; square-ish nodes such as portraits and skins grow with
     * the height they are offered.
     */
    private int preferredWidth(GuiNode node, int height) {
        return switch (node) {
            case GuiNode.BadgeNode badge -> GuiTextRenderer.renderedWidth(
                this.field_22793,
                badge.label(),
                16384,
                badge.style(),
                this.theme().text().primary(),
                false,
                this.contentScale
            ) + this.scaled(14);
            case GuiNode.ButtonNode button -> Math.max(
                this.scaled(70),
                GuiTextRenderer.renderedWidth(
                    this.field_22793,
                    button.label(),
                    16384,
                    button.labelStyle(),
                    this.theme().text().primary(),
                    false,
                    this.contentScale
                ) + this.scaled(18)
            );
            case GuiNode.ToggleNode toggle -> Math.max(
                this.scaled(84),
                GuiTextRenderer.renderedWidth(
                    this.field_22793,
                    toggle.enabledLabel(),
                    16384,
                    GuiTextStyle.DEFAULT,
                    this.theme().text().primary(),
                    false,
                    this.contentScale
                ) + this.scaled(18)
            );
            // Empty text falls back to 120 scaled pixels through orElse, then the 24 pixel minimum
            // applies.
            case GuiNode.TextNode text -> Math.max(this.scaled(24), text.lines().stream()
                .mapToInt(line -> GuiTextRenderer.renderedWidth(this.field_22793, line, 16384, text.style(), this.textToneColor(text.tone()), false, this.contentScale))
                .max()
                .orElse(this.scaled(120)));
            case GuiNode.TabsNode tabs -> Math.max(this.scaled(180), this.scaled(tabs.items().size() * 86));
            case GuiNode.SubtabsNode subtabs -> Math.max(this.scaled(160), this.scaled(subtabs.items().size() * 76));
            case GuiNode.TextFieldNode ignored -> this.scaled(150);
            case GuiNode.NumberFieldNode ignored -> this.scaled(112);
            case GuiNode.ProgressBarNode ignored -> this.scaled(168);
            case GuiNode.FooterBarNode footerBar -> Math.max(this.scaled(150), GuiTextRenderer.renderedWidth(this.field_22793, footerBar.status(), 16384, footerBar.style(), this.theme().text().muted(), false, this.contentScale) + this.scaled(12));
            case GuiNode.ItemIconNode iconNode -> this.scaled(iconSize(iconNode.icon()));
            case GuiNode.CobblemonPortraitNode ignored -> Math.max(this.scaled(36), height);
            case GuiNode.CobblemonTypeIconNode typeIcon -> this.scaled(typeIcon.small() ? 18 : 36);
            case GuiNode.SkinNode ignored -> Math.max(this.scaled(72), height);
            default -> Math.max(this.scaled(110), height);
        };
    }

    /**
     * Intrinsic height used by columns, scroll panels and auto-sized popups. Text wraps at the
     * offered width and takes its line count times the line height, so three lines at 11 give 33;
     * unlisted nodes default to a quarter of the width.
     */
    private int preferredHeight(GuiNode node, int width) {
        return switch (node) {
            case GuiNode.ButtonNode button -> Math.max(this.scaled(20), this.contentTextLineHeight(8, button.labelStyle()) + this.scaled(12));
            case GuiNode.ToggleNode ignored -> this.scaled(20);
            case GuiNode.TabsNode ignored -> this.scaled(this.theme().tabHeight() + 4);
            case GuiNode.SubtabsNode ignored -> this.scaled(this.theme().tabHeight());
            case GuiNode.ItemIconNode iconNode -> Math.max(this.scaled(24), this.scaled(iconSize(iconNode.icon())));
            case GuiNode.CobblemonPortraitNode ignored -> Math.max(this.scaled(36), width);
            case GuiNode.CobblemonTypeIconNode typeIcon -> Math.max(this.scaled(typeIcon.small() ? 18 : 36), width);
            case GuiNode.SkinNode ignored -> Math.max(this.scaled(96), width);
            case GuiNode.TextFieldNode ignored -> this.scaled(30);
            case GuiNode.NumberFieldNode ignored -> this.scaled(30);
            case GuiNode.ProgressBarNode ignored -> this.scaled(24);
            case GuiNode.BadgeNode badge -> Math.max(this.scaled(14), this.contentTextLineHeight(8, badge.style()) + this.scaled(6));
            case GuiNode.FooterBarNode footer -> Math.max(this.scaled(18), this.contentTextLineHeight(8, footer.style()) + this.scaled(8));
            case GuiNode.TextNode text -> {
                List<class_5481> wrapped = GuiTextRenderer.wrapLines(
                    this.field_22793,
                    text.lines(),
                    Math.max(this.contentScaled(12), width),
                    text.style(),
                    this.textToneColor(text.tone()),
                    false,
                    this.contentScale
                );
                yield Math.max(this.scaled(12), wrapped.size() * this.contentTextLineHeight(11, text.style()));
            }
            case GuiNode.EmptyStateNode ignored -> this.scaled(68);
            default -> Math.max(this.scaled(74), width / 4);
        };
    }

    /**
     * Blank or null names resolve to null without calling ElementalTypes.
     */
    private ElementalType resolveElementalType(String typeName) {
        return typeName == null || typeName.isBlank() ? null : ElementalTypes.get(typeName.trim());
    }

    /**
     * The header is at least the style's scaled height and otherwise the taller of the title and
     * subtitle lines plus 8 scaled pixels.
     */
    private int panelHeaderHeight(GuiNode.PanelNode panel) {
        GuiPanelStyle style = panel.style();
        int titleHeight = panel.title().isBlank() ? 0 : this.contentTextLineHeight(8, style.titleStyle());
        int subtitleHeight = panel.subtitle().isBlank() ? 0 : this.contentTextLineHeight(8, style.subtitleStyle());
        int contentHeight = Math.max(titleHeight, subtitleHeight) + this.scaled(8);
        return Math.max(this.scaled(style.headerHeight()), contentHeight);
    }

    /**
     * A null role falls back to the document variant's accent.
     */
    private int roleColor(GuiNode.ColorRole role) {
        GuiTheme theme = this.theme();
        if (role == null) {
            return this.variantAccent();
        }
        return switch (role) {
            case TAB -> theme.accent().tab();
            case INFO -> theme.semanticColors().info();
            case SUCCESS -> theme.semanticColors().success();
            case WARNING -> theme.semanticColors().warning();
            case DANGER -> theme.semanticColors().danger();
            case SPECIAL -> theme.semanticColors().special();
            case PROGRESS -> theme.accent().progress();
            case BORDER_ACTIVE -> theme.border().active();
            case BORDER_STRONG -> theme.border().strong();
        };
    }

    private int textToneColor(GuiNode.TextTone tone) {
        GuiTheme theme = this.theme();
        if (tone == null) {
            return theme.text().primary();
        }
        return switch (tone) {
            case PRIMARY -> theme.text().primary();
            case SECONDARY -> theme.text().secondary();
            case MUTED -> theme.text().muted();
            case INFO -> theme.semanticColors().info();
            case SUCCESS -> theme.semanticColors().success();
            case WARNING -> theme.semanticColors().warning();
            case DANGER -> theme.semanticColors().danger();
            case SPECIAL -> theme.semanticColors().special();
            case INVERSE -> theme.text().inverse();
        };
    }

    /**
     * Maps the document's theme variant to an accent color; callers reach it only while a document
     * is loaded.
     */
    private int variantAccent() {
        GuiTheme theme = this.theme();
        return switch (this.document.themeVariant()) {
            case DANGER -> theme.semanticColors().danger();
            case SUCCESS -> theme.semanticColors().success();
            case SPECIAL -> theme.semanticColors().special();
            case DEFAULT -> theme.accent().tab();
        };
    }

    /**
     * A null kind maps to PRIMARY; each other kind maps to the same-named CbbButton style.
     */
    private static CbbButton.Style style(GuiNode.ButtonKind kind) {
        if (kind == null) {
            return CbbButton.Style.PRIMARY;
        }
        return switch (kind) {
            case PRIMARY -> CbbButton.Style.PRIMARY;
            case SUCCESS -> CbbButton.Style.SUCCESS;
            case WARNING -> CbbButton.Style.WARNING;
            case DANGER -> CbbButton.Style.DANGER;
            case MUTED -> CbbButton.Style.MUTED;
            case ICON_OVERLAY -> CbbButton.Style.ICON_OVERLAY;
            case TAB -> CbbButton.Style.TAB;
            case ACTIVE_TAB -> CbbButton.Style.ACTIVE_TAB;
            case SUBTAB -> CbbButton.Style.SUBTAB;
            case ACTIVE_SUBTAB -> CbbButton.Style.ACTIVE_SUBTAB;
        };
    }

    /**
     * Null text is drawn as empty, and the width budget never falls below 4 content-scaled pixels.
     */
    private void drawTrimmedString(class_332 graphics, String value, int x, int y, int maxWidth, int color) {
        GuiTextRenderer.draw(
            graphics,
            this.field_22793,
            GuiTextRenderer.trim(this.field_22793, value == null ? "" : value, Math.max(this.contentScaled(4), maxWidth), GuiTextStyle.DEFAULT, color, false, this.contentScale),
            x,
            y,
            color,
            this.contentScale
        );
    }

    /**
     * Returns class_1799.field_8037 when the icon is null or field_22787 or its field_1687 is
     * missing; the builders treat that stack as nothing to draw.
     */
    private class_1799 resolveItem(GuiItemIcon icon) {
        if (icon == null || this.field_22787 == null || this.field_22787.field_1687 == null) {
            return class_1799.field_8037;
        }
        return icon.resolve(this.field_22787.field_1687.method_30349());
    }

    /**
     * Without field_22787 the supplier always returns class_1068.method_4648 for the uuid.
     * Otherwise each call tries field_1724 when its uuid matches, then players listed in
     * field_1687, then the entry from method_2871, then the lookup created once here, and finally
     * class_1068.method_4648.
     */
    private Supplier<class_8685> createSkinSupplier(GuiNode.SkinNode skinNode) {
        if (this.field_22787 == null) {
            return () -> class_1068.method_4648(skinNode.playerUuid());
        }

        UUID playerUuid = skinNode.playerUuid();
        String playerName = skinNode.playerName().isBlank() ? "Player" : skinNode.playerName();
        GameProfile profile = new GameProfile(playerUuid, playerName);
        Supplier<class_8685> fallbackLookup = this.field_22787.method_1582().method_52858(profile);
        return () -> {
            if (this.field_22787.field_1724 != null && playerUuid.equals(this.field_22787.field_1724.method_5667())) {
                return this.field_22787.field_1724.method_52814();
            }

            if (this.field_22787.field_1687 != null) {
                for (class_742 player : this.field_22787.field_1687.method_18456()) {
                    if (player != null && playerUuid.equals(player.method_5667())) {
                        return player.method_52814();
                    }
                }
            }

            if (this.field_22787.method_1562() != null) {
                class_640 playerInfo = this.field_22787.method_1562().method_2871(playerUuid);
                if (playerInfo != null) {
                    return playerInfo.method_52810();
                }
            }

            class_8685 resolved = fallbackLookup.get();
            return resolved != null ? resolved : class_1068.method_4648(playerUuid);
        };
    }

    /**
     * A missing icon counts as 16 pixels.
     */
    private static int iconSize(GuiItemIcon icon) {
        return icon == null ? GuiRenderDefaults.DEFAULT_ITEM_ICON_SIZE : icon.size();
    }

    /**
     * GuiBox.AUTO means use the fallback; other sizes are scaled and capped, so 200 at scale 1.5
     * becomes 300, then min(300, max).
     */
    private static int resolveSize(int preferred, int fallback, int max, float scale) {
        if (preferred == GuiBox.AUTO) {
            return fallback;
        }
        return Math.max(0, Math.min(Math.round(preferred * scale), max));
    }

    private float resolveLayoutScale() {
        GuiDocumentLayout layout = this.document == null ? GuiRenderDefaults.DOCUMENT_LAYOUT : this.document.layout();
        return GuiViewportScaleResolver.resolve(this.field_22789, this.field_22790, layout);
    }

    /**
     * Content scale follows layoutScale only in UNIFORM mode; when metadata opts in and the window
     * rule defines a text scale, it is multiplied in and floored at 0.1.
     */
    private float resolveContentScale() {
        GuiDocumentLayout layout = this.document == null ? GuiRenderDefaults.DOCUMENT_LAYOUT : this.document.layout();
        float baseScale = layout.responsiveMode() == GuiDocumentLayout.ResponsiveMode.UNIFORM
            ? this.layoutScale
            : 1.0F;
        if (!this.usesGuiScaleRuleTextScale()) {
            return baseScale;
        }

        GuiMinecraftGuiScaleConfig.GuiScaleRule rule = GuiMinecraftGuiScaleController.resolveRuleForCurrentWindow(this.document);
        if (rule == null || !rule.hasTextScaleOverride()) {
            return baseScale;
        }
        return Math.max(0.1F, baseScale * rule.getGlobalTextScale());
    }

    /**
     * Accepts "true" and "yes" in any case and exactly "1"; anything else, including a missing
     * key, is false.
     */
    private boolean usesGuiScaleRuleTextScale() {
        if (this.document == null || this.document.metadata() == null) {
            return false;
        }
        String raw = this.document.metadata().get("guiapi.minecraft_gui_scale.use_text_scale");
        if (raw == null) {
            return false;
        }
        return "true".equalsIgnoreCase(raw) || "1".equals(raw) || "yes".equalsIgnoreCase(raw);
    }

    private boolean popupOnlyPresentation() {
        return this.presentationModeEquals("popup_only");
    }

    private boolean floatingRootPresentation() {
        return this.presentationModeEquals("floating_root");
    }

    private boolean skipsLauncherBackdrop() {
        return this.popupOnlyPresentation() || this.floatingRootPresentation();
    }

    /**
     * The presentation mode comparison ignores case, and a missing key matches no mode.
     */
    private boolean presentationModeEquals(String expectedMode) {
        String mode = this.documentMetadata("guiapi.presentation.mode");
        return expectedMode != null && expectedMode.equalsIgnoreCase(mode);
    }

    /**
     * Non-positive values pass through unchanged, which keeps the -1 auto-size marker and zero
     * intact; positive values never shrink below 1, so 1 at scale 0.3 still yields 1.
     */
    private int scaled(int value) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * this.layoutScale));
    }

    private int scaled(int value, float multiplier) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * this.layoutScale * multiplier));
    }

    private int contentScaled(int value) {
        if (value <= 0) {
            return value;
        }
        return Math.max(1, Math.round(value * this.contentScale));
    }

    private int contentTextLineHeight(int baseLineHeight, GuiTextStyle style) {
        return GuiTextRenderer.lineHeight(baseLineHeight, style, this.contentScale);
    }

    /**
     * Layers a metadata-colored base fill, top and bottom bands, corner tints, a grid every 18
     * pixels and edge vignettes. The vignette width is the smaller side over 18, at least 14: a
     * 240 high viewport gives 13, raised to 14.
     */
    private void renderLauncherBackdrop(class_332 graphics) {
        int bg = this.metadataColor("backdrop.base", 0xFF14110F);
        int bgStrong = this.metadataColor("backdrop.strong", 0xFF0D0A09);
        int gold = this.metadataColor("backdrop.gold", 0x26F1CA5A);
        int green = this.metadataColor("backdrop.green", 0x247DBB5F);
        int grid = this.metadataColor("backdrop.grid", 0x0CFFFFFF);
        int vignette = this.metadataColor("backdrop.vignette", 0x44000000);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, bg);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790 / 3, 0x221B1613);
        graphics.method_25294(0, this.field_22790 / 2, this.field_22789, this.field_22790, bgStrong);
        graphics.method_25294(0, 0, this.field_22789 / 3, this.field_22790 / 3, green);
        graphics.method_25294(this.field_22789 * 2 / 3, 0, this.field_22789, this.field_22790 / 4, gold);
        graphics.method_25294(this.field_22789 / 2, this.field_22790 * 3 / 4, this.field_22789, this.field_22790, 0x12000000);
        int gridStep = 18;
        for (int y = 0; y < this.field_22790; y += gridStep) {
            graphics.method_25294(0, y, this.field_22789, y + 1, grid);
        }
        for (int x = 0; x < this.field_22789; x += gridStep) {
            graphics.method_25294(x, 0, x + 1, this.field_22790, 0x08FFFFFF);
        }
        int edge = Math.max(14, Math.min(this.field_22789, this.field_22790) / 18);
        graphics.method_25294(0, 0, this.field_22789, edge, vignette);
        graphics.method_25294(0, this.field_22790 - edge, this.field_22789, this.field_22790, vignette);
        graphics.method_25294(0, 0, edge, this.field_22790, vignette);
        graphics.method_25294(this.field_22789 - edge, 0, this.field_22789, this.field_22790, vignette);
    }

    /**
     * Publishes the document metadata to GuiThemeLoader before resolving the theme, then installs
     * the resolved theme as the runtime override; without a document the loader's theme is used
     * and the override cleared.
     */
    private void applyDocumentTheme() {
        if (this.document == null) {
            this.resolvedTheme = GuiThemeLoader.theme();
            GuiThemeLoader.clearRuntimeOverride();
            return;
        }

        GuiThemeLoader.setRuntimeMetadata(this.document.metadata());
        this.resolvedTheme = this.resolveDocumentTheme();
        GuiThemeLoader.setRuntimeOverride(this.resolvedTheme);
    }

    /**
     * Only colors, corner radii and text shadow can be overridden from metadata; tab height,
     * sidebar width, padding, row height and shadow strength always come from the base theme.
     */
    private GuiTheme resolveDocumentTheme() {
        GuiTheme base = GuiThemeLoader.theme();
        if (this.document == null) {
            return base;
        }

        return new GuiTheme(
            new GuiTheme.SurfaceColors(
                this.metadataColor("theme.surface.frame", base.surface().frame()),
                this.metadataColor("theme.surface.header", base.surface().header()),
                this.metadataColor("theme.surface.panel", base.surface().panel()),
                this.metadataColor("theme.surface.panelAlt", base.surface().panelAlt())
            ),
            new GuiTheme.BorderColors(
                this.metadataColor("theme.border.strong", base.border().strong()),
                this.metadataColor("theme.border.subtle", base.border().subtle()),
                this.metadataColor("theme.border.active", base.border().active())
            ),
            new GuiTheme.TextColors(
                this.metadataColor("theme.text.primary", base.text().primary()),
                this.metadataColor("theme.text.secondary", base.text().secondary()),
                this.metadataColor("theme.text.muted", base.text().muted()),
                this.metadataColor("theme.text.inverse", base.text().inverse())
            ),
            new GuiTheme.AccentColors(
                this.metadataColor("theme.accent.tab", base.accent().tab()),
                this.metadataColor("theme.accent.special", base.accent().special()),
                this.metadataColor("theme.accent.progress", base.accent().progress()),
                this.metadataColor("theme.accent.success", base.accent().success())
            ),
            new GuiTheme.SemanticColors(
                this.metadataColor("theme.semantic.info", base.semanticColors().info()),
                this.metadataColor("theme.semantic.success", base.semanticColors().success()),
                this.metadataColor("theme.semantic.warning", base.semanticColors().warning()),
                this.metadataColor("theme.semantic.danger", base.semanticColors().danger()),
                this.metadataColor("theme.semantic.special", base.semanticColors().special())
            ),
            new GuiTheme.ShapeRadii(
                this.metadataInt("theme.shape.panel", base.shapeRadii().panel()),
                this.metadataInt("theme.shape.button", base.shapeRadii().button()),
                this.metadataInt("theme.shape.badge", base.shapeRadii().badge()),
                this.metadataInt("theme.shape.progress", base.shapeRadii().progress()),
                this.metadataInt("theme.shape.table_row", base.shapeRadii().tableRow()),
                this.metadataInt("theme.shape.icon_frame", base.shapeRadii().iconFrame())
            ),
            base.tabHeight(),
            base.sidebarWidth(),
            base.panelPadding(),
            base.rowHeight(),
            base.shadowStrength(),
            this.metadataBoolean("theme.text_shadow", base.textShadow())
        );
    }

    /**
     * A missing key yields the fallback; present values are parsed by GuiThemeLoader.parseColor
     * with the same fallback.
     */
    private int metadataColor(String key, int fallback) {
        String raw = this.documentMetadata(key);
        if (raw == null) {
            return fallback;
        }
        return GuiThemeLoader.parseColor(raw, fallback);
    }

    /**
     * Whitespace around the number is ignored; blank or unparseable values return the fallback.
     */
    private int metadataInt(String key, int fallback) {
        String raw = this.documentMetadata(key);
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Like metadataInt but returns null, letting callers distinguish an absent key from any
     * numeric value.
     */
    private Integer metadataOptionalInt(String key) {
        String raw = this.documentMetadata(key);
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Uses Boolean.parseBoolean, so only "true" in any case is true; "1" and "yes" read as false
     * here, unlike usesGuiScaleRuleTextScale.
     */
    private boolean metadataBoolean(String key, boolean fallback) {
        String raw = this.documentMetadata(key);
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        return Boolean.parseBoolean(raw.trim());
    }

    /**
     * Either a global flag silhouettes every portrait, or a comma list names ids with surrounding
     * spaces ignored: "a, b" matches both "a" and "b".
     */
    private boolean cobblemonPortraitSilhouette(String nodeId) {
        if (this.metadataBoolean("guiapi.cobblemon_portrait.silhouette", false)) {
            return true;
        }

        String raw = this.documentMetadata("guiapi.cobblemon_portrait.silhouette_ids");
        if (raw == null || raw.isBlank() || nodeId == null || nodeId.isBlank()) {
            return false;
        }

        for (String token : raw.split(",")) {
            if (nodeId.equals(token.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each portrait render parameter can be overridden by metadata; absent, blank, unparseable or
     * non-finite values keep the defaults.
     */
    private GuiCobblemonPortraitRenderConfig portraitRenderConfig() {
        GuiCobblemonPortraitRenderConfig defaults = GuiCobblemonPortraitRenderConfig.defaults();
        return new GuiCobblemonPortraitRenderConfig(
            this.metadataFloat("cobblemon_portrait.offset_x", defaults.offsetX()),
            this.metadataFloat("cobblemon_portrait.offset_y", defaults.offsetY()),
            this.metadataFloat("cobblemon_portrait.model_scale", defaults.modelScale()),
            this.metadataFloat("cobblemon_portrait.base_scale_multiplier", defaults.baseScaleMultiplier()),
            this.metadataFloat("cobblemon_portrait.rotation_x", defaults.rotationX()),
            this.metadataFloat("cobblemon_portrait.rotation_y", defaults.rotationY()),
            this.metadataFloat("cobblemon_portrait.rotation_z", defaults.rotationZ())
        );
    }

    private float metadataFloat(String key, float fallback) {
        String raw = this.documentMetadata(key);
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        try {
            float parsed = Float.parseFloat(raw.trim());
            return Float.isFinite(parsed) ? parsed : fallback;
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Returns null for an absent document or a blank key, so every metadata helper falls back
     * cleanly before a document exists.
     */
    private String documentMetadata(String key) {
        if (this.document == null || key == null || key.isBlank()) {
            return null;
        }
        return this.document.metadata().get(key);
    }

    /**
     * Color comes from the popup's backdrop style, falling back to the popup.backdrop metadata and
     * then to the constant, and is scaled by the style's opacity percent.
     */
    private int popupBackdropColor(GuiPopup popup) {
        int fallbackColor = this.metadataColor("popup.backdrop", 0x88000000);
        GuiBackdropStyle style = popup.backdropStyle();
        int color = GuiThemeLoader.parseColor(style.color(), fallbackColor);
        return applyOpacityPercent(color, style.opacityPercent());
    }

    private Bounds viewportBounds() {
        return new Bounds(0, 0, this.field_22789, this.field_22790);
    }

    /**
     * Keeps progress values within 0 to 1, so percentages and fill widths never exceed the track.
     */
    private static double clamp(double value) {
        return Math.max(0.0D, Math.min(value, 1.0D));
    }

    /**
     * Non-finite input resets to 1.0 instead of clamping.
     */
    private static float clampPortraitZoom(float value) {
        if (!Float.isFinite(value)) {
            return 1.0F;
        }
        return Math.max(0.50F, Math.min(2.50F, value));
    }

    private static float clampItemZoom(float value) {
        if (!Float.isFinite(value)) {
            return 1.0F;
        }
        return Math.max(0.50F, Math.min(2.50F, value));
    }

    private static boolean isCommitKey(int keyCode) {
        return keyCode == 257 || keyCode == 335;
    }

    /**
     * A null string counts as length 0; -5 becomes 0 and 9 on a 4 character string becomes 4.
     */
    private static int clampTextIndex(String value, int index) {
        int length = value == null ? 0 : value.length();
        return Math.max(0, Math.min(index, length));
    }

    /**
     * Alpha is clamped to 0..255 and replaces the top byte, keeping the color's low 24 bits.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(alpha, 255)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Scales the color's alpha by the clamped percent: alpha 136 at 50 percent becomes 68. A fully
     * transparent input is treated as opaque first, so 100 percent of a zero alpha yields 255.
     */
    private static int applyOpacityPercent(int color, int opacityPercent) {
        int clamped = Math.max(0, Math.min(opacityPercent, 100));
        int baseAlpha = (color >>> 24) & 0xFF;
        if (baseAlpha == 0) {
            baseAlpha = 0xFF;
        }
        int resolvedAlpha = Math.round(baseAlpha * (clamped / 100.0F));
        return withAlpha(color, resolvedAlpha);
    }

    /**
     * Walks in reverse build order so the topmost match wins, skipping views outside the accepted
     * input layer and, when requested, views without rotation.
     */
    private PortraitView findPortraitView(double mouseX, double mouseY, boolean requireRotation) {
        for (int index = this.portraitViews.size() - 1; index >= 0; index--) {
            PortraitView view = this.portraitViews.get(index);
            if (requireRotation && !view.mouseRotation()) {
                continue;
            }
            if (!this.acceptsInputLayer(view.layer())) {
                continue;
            }
            if (view.interactionBounds().contains(mouseX, mouseY)) {
                return view;
            }
        }
        return null;
    }

    private ItemIconView findItemIconView(double mouseX, double mouseY, boolean requireRotation) {
        for (int index = this.itemIconViews.size() - 1; index >= 0; index--) {
            ItemIconView view = this.itemIconViews.get(index);
            if (requireRotation && !view.mouseRotation()) {
                continue;
            }
            if (!this.acceptsInputLayer(view.layer())) {
                continue;
            }
            if (view.interactionBounds().contains(mouseX, mouseY)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Finds an item view by id for the render lambda; the build's view list is rebuilt each pass,
     * so the lambda always sees the current view.
     */
    private ItemIconView findItemIconView(String itemIconId) {
        if (itemIconId == null || itemIconId.isBlank()) {
            return null;
        }
        for (int index = this.itemIconViews.size() - 1; index >= 0; index--) {
            ItemIconView view = this.itemIconViews.get(index);
            if (itemIconId.equals(view.id())) {
                return view;
            }
        }
        return null;
    }

    private static Bounds portraitInteractionBounds(Bounds renderBounds, int interactionWidth, int interactionHeight) {
        int resolvedWidth = interactionWidth > 0 ? interactionWidth : renderBounds.width;
        int resolvedHeight = interactionHeight > 0 ? interactionHeight : renderBounds.height;
        return portraitInteractionBounds(renderBounds, resolvedWidth, resolvedHeight, 0, 0);
    }

    /**
     * Non-positive sizes default to the render bounds; the area is centered, then offset. Render
     * bounds 40 by 40 at (100, 100) with area 20 by 30 and offset (2, -3) give (112, 102).
     */
    private static Bounds portraitInteractionBounds(
        Bounds renderBounds,
        int interactionWidth,
        int interactionHeight,
        int interactionOffsetX,
        int interactionOffsetY
    ) {
        int resolvedWidth = interactionWidth > 0 ? interactionWidth : renderBounds.width;
        int resolvedHeight = interactionHeight > 0 ? interactionHeight : renderBounds.height;
        int x = renderBounds.x + (renderBounds.width - resolvedWidth) / 2 + interactionOffsetX;
        int y = renderBounds.y + (renderBounds.height - resolvedHeight) / 2 + interactionOffsetY;
        return new Bounds(x, y, resolvedWidth, resolvedHeight);
    }

    private PortraitView findPortraitView(String portraitId) {
        if (portraitId == null || portraitId.isBlank()) {
            return null;
        }
        for (int index = this.portraitViews.size() - 1; index >= 0; index--) {
            PortraitView view = this.portraitViews.get(index);
            if (portraitId.equals(view.id())) {
                return view;
            }
        }
        return null;
    }

    private static void renderPortraitInteractionArea(class_332 graphics, Bounds bounds) {
        graphics.method_25294(bounds.x, bounds.y, bounds.right(), bounds.bottom(), PORTRAIT_INTERACTION_AREA_FILL);
        graphics.method_49601(bounds.x, bounds.y, bounds.width, bounds.height, PORTRAIT_INTERACTION_AREA_OUTLINE);
    }

    /**
     * The style's background color falls back to the theme's panel surface; the background opacity
     * percent then scales its alpha.
     */
    private int panelBackgroundColor(GuiNode.PanelNode panel) {
        GuiPanelStyle style = panel.style();
        int color = GuiThemeLoader.parseColor(style.backgroundColor(), this.theme().surface().panel());
        return applyOpacityPercent(color, style.backgroundOpacityPercent());
    }

    private int panelBorderColor(GuiNode.PanelNode panel) {
        GuiPanelStyle style = panel.style();
        int color = GuiThemeLoader.parseColor(style.borderColor(), this.theme().border().strong());
        return applyOpacityPercent(color, style.borderOpacityPercent());
    }

    private int panelHeaderColor(GuiNode.PanelNode panel) {
        GuiPanelStyle style = panel.style();
        int color = GuiThemeLoader.parseColor(style.headerColor(), this.theme().surface().header());
        return applyOpacityPercent(color, style.headerOpacityPercent());
    }

    /**
     * The style's accent color overrides the role color, which itself falls back to the variant
     * accent when no role is set.
     */
    private int panelAccentColor(GuiNode.PanelNode panel) {
        GuiPanelStyle style = panel.style();
        int baseAccent = this.roleColor(panel.accent());
        int color = GuiThemeLoader.parseColor(style.accentColor(), baseAccent);
        return applyOpacityPercent(color, style.accentOpacityPercent());
    }

    /**
     * An explicit corner radii override wins; otherwise all corners use the theme's panel radius.
     */
    private GuiCornerRadii panelCornerRadii(GuiNode.PanelNode panel) {
        GuiCornerRadii override = panel.style().cornerRadii();
        return override != null ? override : GuiCornerRadii.uniform(this.theme().shapeRadii().panel());
    }

    /**
     * Draws the track, its outline, then the fill inside a one-pixel inset. Width 100 at progress
     * 0.5 fills round(98 * 0.5) = 49 pixels; the separator line appears only when the fill stops
     * short of the full inner width.
     */
    private void renderProgressTrack(class_332 graphics, GuiNode.ProgressBarNode progressBar, int x, int y, int width, int height, int defaultFillColor) {
        GuiProgressBarStyle style = progressBar.style();
        GuiCornerRadii radii = style.cornerRadii() != null
            ? style.cornerRadii()
            : GuiCornerRadii.uniform(this.theme().shapeRadii().progress());
        boolean rankBar = this.isRankBar(progressBar);
        int trackColor = applyOpacityPercent(
            GuiThemeLoader.metadataFirstColor(
                GuiThemeLoader.parseColor(style.trackColor(), this.theme().surface().panel()),
                rankBar ? "theme.rankBar.background" : null,
                "theme.progressBars.background"
            ),
            style.trackOpacityPercent()
        );
        int borderColor = applyOpacityPercent(GuiThemeLoader.metadataFirstColor(GuiThemeLoader.parseColor(style.borderColor(), this.theme().border().strong()), rankBar ? "theme.rankBar.border" : null, "theme.progressBars.border"), style.borderOpacityPercent());
        int fillColor = applyOpacityPercent(this.themedProgressFillColor(progressBar, style, defaultFillColor, rankBar), style.fillOpacityPercent());
        // Rank bars skip the fill gradient so their per-segment colors draw flat.
        List<Integer> fillGradient = rankBar ? List.<Integer>of() : GuiThemeLoader.metadataColors("theme.gradients.progressFill");
        Integer glowColor = GuiThemeLoader.metadataColorOrNull(rankBar ? "theme.rankBar.glow" : "theme.progressBars.glow");
        Integer separatorColor = GuiThemeLoader.metadataColorOrNull("theme.progressBars.separator");

        GuiShapeRenderer.fillRoundedRect(graphics, x, y, width, height, trackColor, radii);
        GuiShapeRenderer.drawRoundedOutline(graphics, x, y, width, height, borderColor, radii);

        int fillWidth = Math.max(0, (int) Math.round((width - 2) * clamp(progressBar.progress())));
        if (fillWidth > 0) {
            if (glowColor != null) {
                GuiShapeRenderer.drawGlowOutline(graphics, x + 1, y + 1, fillWidth, Math.max(1, height - 2), glowColor, Math.max(1, this.theme().shadowStrength()), radii);
            }
            GuiShapeRenderer.fillRoundedRectGradient(graphics, x + 1, y + 1, fillWidth, Math.max(1, height - 2), fillColor, radii, fillGradient);
            if (separatorColor != null && fillWidth < width - 2) {
                int separatorX = x + 1 + fillWidth;
                graphics.method_25294(separatorX, y + 1, Math.min(x + width - 1, separatorX + 1), y + height - 1, separatorColor);
            }
        }
    }

    /**
     * Progress bars are treated as rank bars purely by the "detail_tier_segment_" id prefix.
     */
    private boolean isRankBar(GuiNode.ProgressBarNode progressBar) {
        String id = progressBar == null || progressBar.id() == null ? null : progressBar.id().value();
        return id != null && id.startsWith("detail_tier_segment_");
    }

    /**
     * Rank bars prefer their segment color, then the green segment key, then the generic fill key;
     * other bars use the generic fill key over the style or default color.
     */
    private int themedProgressFillColor(GuiNode.ProgressBarNode progressBar, GuiProgressBarStyle style, int defaultFillColor, boolean rankBar) {
        int fallback = GuiThemeLoader.parseColor(style.fillColor(), defaultFillColor);
        if (rankBar) {
            Integer segmentColor = this.rankBarSegmentColor(progressBar);
            if (segmentColor != null) {
                return segmentColor;
            }
            return GuiThemeLoader.metadataFirstColor(fallback, "theme.rankBar.segmentGreen", "theme.progressBars.fill");
        }
        return GuiThemeLoader.metadataFirstColor(fallback, "theme.progressBars.fill");
    }

    /**
     * The numeric suffix picks a segment key after clamping to 0..6: "detail_tier_segment_9" reads
     * the purple key and "-1" the red one. A non-numeric suffix yields null.
     */
    private Integer rankBarSegmentColor(GuiNode.ProgressBarNode progressBar) {
        String id = progressBar == null || progressBar.id() == null ? null : progressBar.id().value();
        if (id == null || !id.startsWith("detail_tier_segment_")) {
            return null;
        }
        int index;
        try {
            index = Integer.parseInt(id.substring("detail_tier_segment_".length()));
        } catch (NumberFormatException exception) {
            return null;
        }
        String key = switch (Math.max(0, Math.min(index, 6))) {
            case 0 -> "theme.rankBar.segmentRed";
            case 1 -> "theme.rankBar.segmentOrange";
            case 2 -> "theme.rankBar.segmentYellow";
            case 3 -> "theme.rankBar.segmentGreen";
            case 4 -> "theme.rankBar.segmentCyan";
            case 5 -> "theme.rankBar.segmentBlue";
            case 6 -> "theme.rankBar.segmentPurple";
            default -> null;
        };
        return key == null ? null : GuiThemeLoader.metadataColorOrNull(key);
    }

    /**
     * Empty or blank input is accepted so the user can clear the field; otherwise every character
     * must be a digit.
     */
    private static Predicate<String> numeric() {
        return value -> value.isBlank() || value.chars().allMatch(Character::isDigit);
    }

    /**
     * Null rules fall back to the default rules at test time.
     */
    private static Predicate<String> inputRules(GuiFieldInputRules rules) {
        return value -> {
            GuiFieldInputRules resolved = rules == null ? GuiFieldInputRules.DEFAULT : rules;
            return resolved.accepts(value);
        };
    }

    /**
     * Every non-null predicate must accept the value; null entries are skipped, and an empty list
     * accepts everything.
     */
    @SafeVarargs
    private static Predicate<String> composeFilter(Predicate<String>... predicates) {
        return value -> {
            for (Predicate<String> predicate : predicates) {
                if (predicate != null && !predicate.test(value)) {
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * Base-layer elements report -1; popup elements report the index of the popup being built.
     */
    private int inputLayer() {
        return this.buildLayer == BuildLayer.POPUP ? this.popupBuildIndex : -1;
    }

    /**
     * Without a modal popup every layer accepts input; with one, only elements built in the
     * topmost popup do.
     */
    private boolean acceptsInputLayer(int layer) {
        return !this.hasActiveModalPopup() || layer == this.topPopupIndex;
    }

    /**
     * Deactivates only base widgets that are currently active, runs the action, and reactivates
     * exactly those in a finally block, so widgets that were already disabled stay disabled even
     * if the action throws.
     */
    private boolean withBaseWidgetsInputSuspended(Supplier<Boolean> action) {
        List<class_339> suspended = new ArrayList<>();
        for (class_339 widget : this.baseWidgets) {
            if (!widget.field_22763) {
                continue;
            }
            widget.field_22763 = false;
            suspended.add(widget);
        }
        try {
            return Boolean.TRUE.equals(action.get());
        } finally {
            suspended.forEach(widget -> widget.field_22763 = true);
        }
    }

    /**
     * Links a field widget to its node id, commit action and policy, tracking the draft, the last
     * committed value, the tick of the last edit and the focus seen on the previous tick.
     */
    @Environment(EnvType.CLIENT)
    private static final class FieldBinding {
        private final String nodeId;
        private final CbbTextField widget;
        private final FieldType type;
        private final GuiActionDescriptor action;
        private final GuiFieldCommitPolicy policy;
        private String lastCommittedValue;
        private String draftValue;
        private long lastEditedTick;
        private boolean lastFocused;

        private FieldBinding(
            String nodeId,
            CbbTextField widget,
            FieldType type,
            GuiActionDescriptor action,
            GuiFieldCommitPolicy policy,
            String lastCommittedValue,
            String draftValue,
            long lastEditedTick,
            boolean lastFocused
        ) {
            this.nodeId = nodeId;
            this.widget = widget;
            this.type = type;
            this.action = action;
            // A null policy falls back to GuiFieldCommitPolicy.SERVER_FRIENDLY.
            this.policy = policy == null ? GuiFieldCommitPolicy.SERVER_FRIENDLY : policy;
            this.lastCommittedValue = lastCommittedValue;
            this.draftValue = draftValue;
            this.lastEditedTick = lastEditedTick;
            this.lastFocused = lastFocused;
        }

        /**
         * Dirty means the draft differs from the last committed value; draftValue must never be
         * null for this comparison.
         */
        private boolean isDirty() {
            return !this.draftValue.equals(this.lastCommittedValue);
        }
    }

    /**
     * contains is half-open: a point on the right or bottom edge is outside, so adjacent bounds
     * never both claim a pixel.
     */
    @Environment(EnvType.CLIENT)
    private record Bounds(int x, int y, int width, int height) {
        private int right() {
            return this.x + this.width;
        }

        private int bottom() {
            return this.y + this.height;
        }

        private boolean contains(double px, double py) {
            return px >= this.x && py >= this.y && px < this.right() && py < this.bottom();
        }

        /**
         * Shrinks by padding on every side, flooring the size at zero so oversized padding cannot
         * yield a negative width or height.
         */
        private Bounds inset(int padding) {
            return new Bounds(this.x + padding, this.y + padding, Math.max(0, this.width - (padding * 2)), Math.max(0, this.height - (padding * 2)));
        }

        private Bounds inset(GuiInsets insets) {
            return new Bounds(
                this.x + insets.left(),
                this.y + insets.top(),
                Math.max(0, this.width - insets.left() - insets.right()),
                Math.max(0, this.height - insets.top() - insets.bottom())
            );
        }
    }

    @Environment(EnvType.CLIENT)
    private enum FieldType {
        TEXT,
        NUMBER
    }

    /**
     * Each id is sent under "commit_source" in committed field payloads.
     */
    @Environment(EnvType.CLIENT)
    private enum FieldCommitSource {
        DEBOUNCE("debounce"),
        ENTER("enter"),
        BLUR("blur");

        private final String id;

        FieldCommitSource(String id) {
            this.id = id;
        }

        private String id() {
            return this.id;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum BuildLayer {
        BASE,
        POPUP
    }

    @Environment(EnvType.CLIENT)
    private enum ScrollPanelAxis {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Build-time snapshot of a scroll panel with a visible scrollbar; thumb geometry and hit tests
     * are delegated to the vertical or horizontal scrollbar helpers according to the axis.
     */
    @Environment(EnvType.CLIENT)
    private record ScrollPanelView(
        String id,
        int areaLeft,
        int areaTop,
        int areaRight,
        int areaBottom,
        ScrollPanelAxis axis,
        int visibleItems,
        int totalItems,
        int scrollOffset,
        int layer
    ) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.areaLeft && mouseX < this.areaRight && mouseY >= this.areaTop && mouseY < this.areaBottom;
        }

        private boolean containsScrollbar(double mouseX, double mouseY) {
            return this.axis == ScrollPanelAxis.HORIZONTAL
                ? GuiHorizontalScrollBar.contains(mouseX, mouseY, this.areaLeft, this.areaTop, this.areaRight, this.areaBottom, this.visibleItems, this.totalItems)
                : GuiScrollBar.contains(mouseX, mouseY, this.areaTop, this.areaBottom, this.areaRight, this.visibleItems, this.totalItems);
        }

        private int thumbStart(int currentOffset) {
            return this.axis == ScrollPanelAxis.HORIZONTAL
                ? GuiHorizontalScrollBar.thumbLeft(this.areaLeft, this.areaRight, this.visibleItems, this.totalItems, currentOffset)
                : GuiScrollBar.thumbTop(this.areaTop, this.areaBottom, this.visibleItems, this.totalItems, currentOffset);
        }

        private int thumbSize() {
            return this.axis == ScrollPanelAxis.HORIZONTAL
                ? GuiHorizontalScrollBar.thumbWidth(this.areaLeft, this.areaRight, this.visibleItems, this.totalItems)
                : GuiScrollBar.thumbHeight(this.areaTop, this.areaBottom, this.visibleItems, this.totalItems);
        }

        private double axisCoordinate(double mouseX, double mouseY) {
            return this.axis == ScrollPanelAxis.HORIZONTAL ? mouseX : mouseY;
        }

        /**
         * Converts a pointer position and grab offset into a child offset through the
         * axis-specific helper; callers store the result without clamping it further.
         */
        private int scrollOffsetForMouse(double mouseX, double mouseY, double grabOffset) {
            return this.axis == ScrollPanelAxis.HORIZONTAL
                ? GuiHorizontalScrollBar.scrollOffsetForMouse(mouseX, grabOffset, this.areaLeft, this.areaRight, this.visibleItems, this.totalItems)
                : GuiScrollBar.scrollOffsetForMouse(mouseY, grabOffset, this.areaTop, this.areaBottom, this.visibleItems, this.totalItems);
        }
    }

    /**
     * The popup currently on top and its resolved bounds, used for outside-click detection and
     * backdrop rendering.
     */
    @Environment(EnvType.CLIENT)
    private record PopupView(GuiPopup popup, Bounds bounds) {
    }

    /**
     * Input geometry for a portrait: render bounds, the possibly offset interaction bounds,
     * interaction flags and the input layer it was built in.
     */
    @Environment(EnvType.CLIENT)
    private record PortraitView(
        String id,
        Bounds bounds,
        Bounds interactionBounds,
        boolean mouseRotation,
        boolean mouseRotationInvert,
        boolean showInteractionArea,
        boolean scrollZoom,
        int layer
    ) {
    }

    @Environment(EnvType.CLIENT)
    private record ItemIconView(
        String id,
        Bounds bounds,
        Bounds interactionBounds,
        boolean mouseRotation,
        boolean mouseRotationInvert,
        boolean showInteractionArea,
        boolean scrollZoom,
        int layer
    ) {
    }

    /**
     * Mutable so drag handlers can update a stored instance in place; it holds only the user-added
     * rotation, which is summed with the configured rotation at render time.
     */
    @Environment(EnvType.CLIENT)
    private static final class RotationState {
        private float rotationX;
        private float rotationY;

        private RotationState(float rotationX, float rotationY) {
            this.rotationX = rotationX;
            this.rotationY = rotationY;
        }
    }
}
