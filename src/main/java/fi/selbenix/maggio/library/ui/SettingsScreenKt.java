/*
 * Draws the settings screen as Compose UI. SettingsScreen_942rkJo fills the screen with a
 * background. While the view model is null it shows ig9.a; otherwise it lists the view model's
 * items in a lazy list whose rows become button-group cards, toggle cards or an app version line.
 * Cards share SettingsCard_vz2T9sI for margins, background and padding, and
 * SettingsCardText_zdFuFoQ for titles and descriptions, while buttons and progress rows share the
 * title and text-style helpers. Custom backgrounds and text gradients are drawn through cached
 * draw blocks built from BackgroundPaint and ResolvedLinearGradient brushes. Each composable
 * records per-parameter change bits, skips its body when all report unchanged, and stores a
 * restart callback that reruns it with the same arguments.
 */
package fi.selbenix.maggio.library.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.compose.foundation.b;
import androidx.compose.foundation.layout.FillElement;
import androidx.compose.ui.node.LayoutNode;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.maggio.library.standalone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import unnamed.a16;
import unnamed.a1c;
import unnamed.a82;
import unnamed.adc;
import unnamed.ak1;
import unnamed.arc;
import unnamed.aw2;
import unnamed.b82;
import unnamed.bc7;
import unnamed.bdc;
import unnamed.bo;
import unnamed.bo8;
import unnamed.br6;
import unnamed.c26;
import unnamed.c82;
import unnamed.ck7;
import unnamed.cqc;
import unnamed.cy;
import unnamed.d82;
import unnamed.da5;
import unnamed.dfc;
import unnamed.drc;
import unnamed.dy;
import unnamed.e2a;
import unnamed.ee1;
import unnamed.eg2;
import unnamed.ek7;
import unnamed.el8;
import unnamed.ey5;
import unnamed.ez1;
import unnamed.fg2;
import unnamed.fl6;
import unnamed.foc;
import unnamed.frb;
import unnamed.g3a;
import unnamed.g52;
import unnamed.g5d;
import unnamed.gxb;
import unnamed.gy;
import unnamed.h52;
import unnamed.hbb;
import unnamed.hdb;
import unnamed.hg2;
import unnamed.hs4;
import unnamed.i3a;
import unnamed.ig9;
import unnamed.ii6;
import unnamed.iu0;
import unnamed.iy5;
import unnamed.j2a;
import unnamed.j2b;
import unnamed.jcb;
import unnamed.jl8;
import unnamed.js4;
import unnamed.ju0;
import unnamed.kc4;
import unnamed.kk1;
import unnamed.kx5;
import unnamed.ln5;
import unnamed.lo8;
import unnamed.lqb;
import unnamed.ly4;
import unnamed.lzc;
import unnamed.md1;
import unnamed.mh2;
import unnamed.mk9;
import unnamed.mtc;
import unnamed.mw5;
import unnamed.mz1;
import unnamed.nhb;
import unnamed.ny1;
import unnamed.o2a;
import unnamed.o82;
import unnamed.o86;
import unnamed.o87;
import unnamed.of1;
import unnamed.of3;
import unnamed.of6;
import unnamed.oo0;
import unnamed.p2a;
import unnamed.pb2;
import unnamed.pq;
import unnamed.pq9;
import unnamed.px3;
import unnamed.pz1;
import unnamed.q50;
import unnamed.q82;
import unnamed.qq9;
import unnamed.r16;
import unnamed.r87;
import unnamed.rd9;
import unnamed.rh;
import unnamed.rk5;
import unnamed.rq;
import unnamed.rr4;
import unnamed.s73;
import unnamed.skb;
import unnamed.t0a;
import unnamed.tja;
import unnamed.tu4;
import unnamed.tz1;
import unnamed.ubc;
import unnamed.udc;
import unnamed.uh3;
import unnamed.ut;
import unnamed.uv8;
import unnamed.v02;
import unnamed.v73;
import unnamed.vcb;
import unnamed.vh3;
import unnamed.vp9;
import unnamed.vq;
import unnamed.w73;
import unnamed.w86;
import unnamed.wl4;
import unnamed.wy1;
import unnamed.x02;
import unnamed.x73;
import unnamed.xa1;
import unnamed.xcc;
import unnamed.xec;
import unnamed.xp8;
import unnamed.y02;
import unnamed.yb7;
import unnamed.yr6;
import unnamed.yr8;
import unnamed.z02;
import unnamed.z06;
import unnamed.z1b;
import unnamed.z72;
import unnamed.zcc;
import unnamed.zj1;

public final class SettingsScreenKt {
    private static final long APP_VERSION_TEXT_SIZE = dfc.d(14);
    private static final float BUTTON_HORIZONTAL_PADDING = 12.0F;
    private static final float BUTTON_MIN_HEIGHT = 48.0F;
    private static final float BUTTON_MIN_WIDTH = 88.0F;
    private static final float BUTTON_VERTICAL_PADDING = 10.0F;
    private static final float CANCEL_BUTTON_HEIGHT = 44.0F;
    private static final float CARD_TEXT_HORIZONTAL_MARGIN = 31.0F;
    private static final float CARD_VERTICAL_PADDING = 21.0F;
    private static final long DESCRIPTION_TEXT_SIZE = dfc.d(13);
    private static final float DESCRIPTION_TOP_MARGIN = 8.0F;
    /**
     * Package-visible so each list row can cap its width at this value.
     */
    static final float MAX_WIDTH = 480.0F;
    private static final float PROGRESS_MARGIN = 32.0F;
    private static final float TOGGLE_TOP_MARGIN = 8.0F;
    private static final long TITLE_TEXT_SIZE = dfc.d(18);
    private static final long BUTTON_TEXT_SIZE = dfc.d(18);
    /**
     * One shared instance goes into every text style built here: the app version text, card text
     * and button titles.
     */
    private static final uv8 TEXT_VIEW_PLATFORM_STYLE = new uv8(true);
    private static final float APP_VERSION_PADDING = 8.0F;

    /**
     * Turns a card fill or stroke paint into a brush. A solid colour becomes a single-colour
     * brush, and a gradient is laid out over size by the gradient overload. Any other subtype goes
     * to aw2.a() and yields null.
     */
    private static final of1 toBrush(BackgroundPaint $this$toBrush, pq9 size) {
        if ($this$toBrush instanceof BackgroundPaint.Solid) {
            return new lqb(ez1.b(((BackgroundPaint.Solid) $this$toBrush).getColor()));
        }
        if ($this$toBrush instanceof BackgroundPaint.Gradient) {
            return toBrush(((BackgroundPaint.Gradient) $this$toBrush).getGradient(), size);
        }
        aw2.a();
        return null;
    }

    /**
     * Shows the version text and, on the next line, the underlined legal notices as one clickable
     * text, padded by APP_VERSION_PADDING. Each parameter owns a three-bit slot in $changed,
     * starting at bit 1. A slot left 0 is filled by asking the composer: 4 means changed, 2 means
     * unchanged. $default bit 4 marks a missing modifier, which is replaced by o87.a inside the
     * body.
     */
    static final void SettingsAppVersion(final SettingsViewModelItem.AppVersion appVersionViewModel,
            final Function1 onButtonClick, r87 modifier, q82 $composer, final int $changed, final int $default) {
        int $dirty = $changed;
        tu4 composer = (tu4) $composer;
        composer.Y(666762136);
        if (($changed & 6) == 0) {
            // Bit 8 of the caller's value selects composer.i instead of composer.g for the view
            // model. Either way the slot ends up 4 or 2.
            $dirty = ((($changed & 8) == 0 ? composer.g(appVersionViewModel) : composer.i(appVersionViewModel)) ? 4 : 2)
                    | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.i(onButtonClick) ? 32 : 16;
        }
        int modifierDefault = $default & 4;
        r87 actualModifier;
        // With the default flag set, the slot is forced to 0x180 so the modifier is never
        // compared. The default value itself is chosen only inside the body.
        if (modifierDefault != 0) {
            $dirty |= 0x180;
            actualModifier = modifier;
        } else if (($changed & 0x180) == 0) {
            actualModifier = modifier;
            $dirty |= composer.g(modifier) ? 256 : 128;
        } else {
            actualModifier = modifier;
        }
        int unchanged = 0;
        // The body is skipped only when all three slots hold 2 and bit 0 is clear: 2|16|128 = 146.
        // Example: a changed onButtonClick gives 2|32|128 = 162, and 162 masked by 0x93 is 130, so
        // the text is rebuilt.
        if (composer.O($dirty & 1, ($dirty & 0x93) != 146)) {
            if (modifierDefault != 0) {
                actualModifier = o87.a;
            }
            dy builder = new dy();
            String versionText = appVersionViewModel.getVersionText();
            StringBuilder text = builder.o;
            text.append(versionText);
            text.append("\n");
            // The legal notices line is underlined.
            frb underlineStyle = new frb(0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, ubc.c, null,
                    61439);
            // The range starts right after the newline, so only the legal notices text is
            // underlined. Its end stays Integer.MIN_VALUE until builder.c(styleIndex) runs.
            cy styleRange = new cy(text.length(), Integer.MIN_VALUE, underlineStyle, "");
            ArrayList styleStack = builder.p;
            styleStack.add(styleRange);
            builder.q.add(styleRange);
            int styleIndex = styleStack.size() - 1;
            // The finally block closes the style range even if fetching or appending the notices
            // text throws.
            try {
                text.append(appVersionViewModel.getLegalNoticesText());
            } finally {
                builder.c(styleIndex);
            }
            gy annotatedText = builder.d();
            e2a role = new e2a(0);
            // The click value is rebuilt in three cases: onButtonClick's slot is 32; the view
            // model's slot is 4; or bit 8 is set and composer.i reports the view model. It is also
            // rebuilt when the stored value is still the o82.o marker. Otherwise the value stored
            // by composer.g0 on an earlier pass is reused.
            int invalid = (($dirty & 0x70) == 32 ? 1 : 0)
                    | (($dirty & 0xe) == 4 || ($dirty & 8) != 0 && composer.i(appVersionViewModel) ? 1 : unchanged);
            Object onClick = composer.L();
            if (invalid != 0 || onClick == o82.o) {
                onClick = new xa1(onButtonClick, appVersionViewModel, (byte) 1);
                composer.g0(onClick);
            }
            r87 textModifier = el8.d(b.b(actualModifier, false, null, role, (rr4) onClick, 11), APP_VERSION_PADDING);
            long textColor = mz1.a(R.color.m_app_version_text_color, composer);
            long textSize = APP_VERSION_TEXT_SIZE;
            uv8 platformStyle = TEXT_VIEW_PLATFORM_STYLE;
            xec textStyle;
            xcc.c(annotatedText, textModifier, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, null,
                    textStyle = new xec(textColor, textSize, null, null, 0L, 3, 0L, platformStyle, o86.c, 14123004),
                    composer, 0);
        } else {
            composer.R();
        }
        // The restart callback is stored whether the body ran or was skipped. It exists only when
        // composer.s() returns a scope, and it reruns this function with the same arguments
        // through lambda$made$1.
        vp9 scope = composer.s();
        if (scope != null) {
            r87 finalModifier = actualModifier;
            scope.d = (restartComposer, force) -> lambda$made$1(appVersionViewModel, onButtonClick, finalModifier,
                    $changed, $default, (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * Click action: passes the item's getButton() value to onButtonClick. It is reached through
     * appVersionClick.
     */
    private static final mtc SettingsAppVersion$lambda$1$0(final Function1 $onButtonClick,
            final SettingsViewModelItem.AppVersion $appVersionViewModel) {
        $onButtonClick.invoke($appVersionViewModel.getButton());
        return mtc.a;
    }

    /**
     * Restart body: reruns SettingsAppVersion with cqc.l($changed | 1) and the original $default,
     * so a missing modifier is again replaced by o87.a.
     */
    private static final mtc SettingsAppVersion$lambda$2(SettingsViewModelItem.AppVersion appVersionViewModel,
            Function1 onButtonClick, r87 modifier, int $changed, int $default, q82 $composer, int it) {
        SettingsAppVersion(appVersionViewModel, onButtonClick, modifier, $composer, cqc.l($changed | 1), $default);
        return mtc.a;
    }

    /**
     * Wraps one button group in a SettingsCard whose background always comes from defaultUiConfig,
     * even when the group has its own UiConfig. The group's UiConfig, when present, replaces the
     * default only for the title font and the colours and description font used inside. Each
     * vertical card padding drops to 0 when the matching zero-padding flag is set; otherwise it is
     * CARD_VERTICAL_PADDING (21). $default bit 8 marks a missing modifier.
     */
    static final void SettingsButtonGroupCard(final SettingsViewModelItem.ButtonGroup buttonGroup,
            final UiConfig defaultUiConfig, final Function1 onButtonClick, r87 modifier, q82 $composer,
            final int $changed, final int $default) {
        tu4 composer = (tu4) $composer;
        composer.Y(-390272834);
        int $dirty;
        if (($changed & 6) == 0) {
            $dirty = ((($changed & 8) == 0 ? composer.g(buttonGroup) : composer.i(buttonGroup)) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= (($changed & 0x40) == 0 ? composer.g(defaultUiConfig) : composer.i(defaultUiConfig)) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.i(onButtonClick) ? 256 : 128;
        }
        int modifierDefault = $default & 8;
        if (modifierDefault != 0) {
            $dirty |= 0xc00;
        } else if (($changed & 0xc00) == 0) {
            $dirty |= composer.g(modifier) ? 2048 : 1024;
        }
        r87 actualModifier;
        // Four slots are checked: 1170 is 2 in each of slots 0 to 3 (2+16+128+1024).
        if (composer.O($dirty & 1, ($dirty & 0x493) != 1170)) {
            actualModifier = modifierDefault != 0 ? o87.a : modifier;
            UiConfig groupUiConfig = buttonGroup.getUiConfig();
            UiConfig resolvedUiConfig = groupUiConfig == null ? defaultUiConfig : groupUiConfig;
            SettingsBackgroundConfig cardBackground = defaultUiConfig.getCardBackground();
            float topPadding = buttonGroup.getZeroTopContainerPadding() ? 0.0F : CARD_VERTICAL_PADDING;
            float bottomPadding = !buttonGroup.getZeroBottomContainerPadding() ? CARD_VERTICAL_PADDING : 0.0F;
            UiConfig uiConfig = resolvedUiConfig;
            // The last argument shifts this function's modifier slot (0x1c00) down by six into
            // SettingsCard's second slot (0x70), and 0x6000 presets the content slot. $default 0
            // lets the two paddings computed here take effect.
            SettingsCard_vz2T9sI(cardBackground, actualModifier, topPadding, bottomPadding,
                    h52.e(-1801946446,
                    (js4) (cardScope, contentComposer, contentChanged) -> lambda$made$13(buttonGroup, defaultUiConfig,
                    uiConfig, onButtonClick, (y02) cardScope, (q82) contentComposer, (Integer) contentChanged),
                    composer), composer,
                    SettingsBackgroundConfig.$stable | 0x6000 | $dirty >> 6 & 0x70, 0);
        } else {
            composer.R();
            actualModifier = modifier;
        }
        vp9 scope = composer.s();
        if (scope != null) {
            r87 finalModifier = actualModifier;
            scope.d = (restartComposer, force) -> lambda$made$11(buttonGroup, defaultUiConfig, onButtonClick,
                    finalModifier, $changed, $default, (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * Card content for a button group, drawn in order: the optional title, then each entry of
     * getItems() as a button or a progress row, then the optional description. Runs unless slot 1
     * holds exactly 2 with bit 0 clear (0x11 against 16).
     */
    private static final mtc SettingsButtonGroupCard$lambda$0(SettingsViewModelItem.ButtonGroup buttonGroup,
            UiConfig defaultUiConfig, UiConfig $uiConfig, Function1 onButtonClick, y02 $this$SettingsCard,
            q82 $composer, int $changed) {
        boolean shouldCompose = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tu4 composer = (tu4) $composer;
        if (composer.O(forceFlag, shouldCompose)) {
            String title = buttonGroup.getTitle();
            float noMargin = 0.0F;
            if (title == null) {
                composer.W(1009698514);
                composer.q(false);
            } else {
                composer.W(1009698515);
                UiConfig groupUiConfig = buttonGroup.getUiConfig();
                UiConfig.Font titleFont;
                // Title font comes from the group's UiConfig title font when both exist, else from
                // defaultUiConfig. The colour comes from the resolved config passed in as
                // $uiConfig.
                if (groupUiConfig == null || (titleFont = groupUiConfig.getTitleFont()) == null) {
                    titleFont = defaultUiConfig.getTitleFont();
                }
                long titleSize = TITLE_TEXT_SIZE;
                Integer titleColor = $uiConfig.getTitleColor();
                TextAlignment titleAlignment = buttonGroup.getTitleAlignment();
                // With no alignment the title uses 3, the value toTextAlign gives for Center.
                // Missing margins become 0.
                int titleAlign = titleAlignment != null ? toTextAlign(titleAlignment) : 3;
                VerticalMargin titleVerticalMargin = buttonGroup.getTitleVerticalMargin();
                float titleTopMargin = titleVerticalMargin != null ? titleVerticalMargin.getTopDp() : 0.0F;
                VerticalMargin titleVerticalMargin1 = buttonGroup.getTitleVerticalMargin();
                SettingsCardText_zdFuFoQ(title, titleFont, titleSize, titleColor, titleAlign, titleTopMargin,
                        titleVerticalMargin1 != null ? titleVerticalMargin1.getBottomDp() : 0.0F, composer,
                        UiConfig.Font.$stable << 3 | 0x180);
                composer.q(false);
            }
            // Resource spacing, used above every button when the group sets no spacing of its own.
            float buttonVerticalMargin = rd9.a(R.dimen.m_card_button_vertical_margin, composer);
            composer.W(-798692885);
            Iterator<SettingsButtonItem> iterator = buttonGroup.getItems().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                int nextIndex = index + 1;
                // index only goes negative after int overflow; ny1.t() is then called before throw
                // null.
                if (index < 0) {
                    ny1.t();
                    throw null;
                }
                SettingsButtonItem item = (SettingsButtonItem) next;
                if (item instanceof SettingsButton) {
                    composer.W(-554411038);
                    // Spacing rule: with no getButtonSpacing, every button gets the resource
                    // margin above it, including the first. With a spacing, the first entry gets 0
                    // and later ones get the spacing. Example: spacing 12 and three buttons gives
                    // 0, 12, 12. index also counts progress rows, so a button after a progress row
                    // at index 0 gets the spacing.
                    SettingsButtonView_TDGSqEk((SettingsButton) item, onButtonClick,
                            buttonGroup.getButtonSpacing() == null ? buttonVerticalMargin
                            : index == 0 ? 0.0F : buttonGroup.getButtonSpacing().intValue(),
                            composer, 0);
                    composer.q(false);
                } else {
                    // Any other entry type closes its group, calls aw2.a() and leaves the lambda
                    // early, so later entries and the description are not drawn.
                    if (!(item instanceof SettingsButtonProgress)) {
                        composer.W(-554413020);
                        composer.q(false);
                        aw2.a();
                        return null;
                    }
                    composer.W(-554396821);
                    SettingsProgressRow((SettingsButtonProgress) item, onButtonClick, composer,
                            SettingsButtonProgress.$stable);
                    composer.q(false);
                }
                index = nextIndex;
            }
            composer.q(false);
            String description = buttonGroup.getDescription();
            if (description == null) {
                composer.W(1011070574);
                composer.q(false);
            } else {
                composer.W(1011070575);
                UiConfig.Font descriptionFont = $uiConfig.getDescriptionFont();
                long descriptionSize = DESCRIPTION_TEXT_SIZE;
                Integer descriptionColor = $uiConfig.getDescriptionColor();
                TextAlignment descriptionAlignment = buttonGroup.getDescriptionAlignment();
                // A description defaults to alignment 5 (the Start value from toTextAlign), a top
                // margin of DESCRIPTION_TOP_MARGIN (8) and a bottom margin of 0.
                int descriptionAlign = descriptionAlignment != null ? toTextAlign(descriptionAlignment) : 5;
                VerticalMargin descriptionVerticalMargin = buttonGroup.getDescriptionVerticalMargin();
                float descriptionTopMargin = descriptionVerticalMargin != null ? descriptionVerticalMargin.getTopDp()
                        : DESCRIPTION_TOP_MARGIN;
                VerticalMargin descriptionVerticalMargin1 = buttonGroup.getDescriptionVerticalMargin();
                SettingsCardText_zdFuFoQ(description, descriptionFont, descriptionSize, descriptionColor,
                        descriptionAlign, descriptionTopMargin,
                        descriptionVerticalMargin1 != null ? descriptionVerticalMargin1.getBottomDp() : noMargin,
                        composer, UiConfig.Font.$stable << 3 | 0x180);
                composer.q(false);
            }
        } else {
            composer.R();
        }
        return mtc.a;
    }

    /**
     * Restart body for SettingsButtonGroupCard. It forwards the original $default, so the modifier
     * default is resolved again.
     */
    private static final mtc SettingsButtonGroupCard$lambda$1(SettingsViewModelItem.ButtonGroup buttonGroup,
            UiConfig defaultUiConfig, Function1 onButtonClick, r87 modifier, int $changed, int $default,
            q82 $composer, int it) {
        SettingsButtonGroupCard(buttonGroup, defaultUiConfig, onButtonClick, modifier, $composer,
                cqc.l($changed | 1), $default);
        return mtc.a;
    }

    /**
     * Draws one tappable button, built from: outer margins (the horizontal resource margin on both
     * sides and topMargin above); a shape with the config's corner radius on all four corners; an
     * optional custom background; click handling enabled by button.isEnabled(); an optional text
     * gradient; and the title in a box. A configured getHeightDp() fixes the height, and the text
     * is padded vertically by the measured inset. Without it, the size uses BUTTON_MIN_WIDTH by
     * BUTTON_MIN_HEIGHT (88 by 48) with padding of 12 and 10.
     */
    private static final void SettingsButtonView_TDGSqEk(final SettingsButton button, final Function1 onButtonClick,
            final float topMargin, q82 $composer, final int $changed) {
        int $dirty = $changed;
        tu4 composer = (tu4) $composer;
        composer.Y(-659110065);
        if (($changed & 6) == 0) {
            $dirty = ((($changed & 8) == 0 ? composer.g(button) : composer.i(button)) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.i(onButtonClick) ? 32 : 16;
        }
        // The third slot holds topMargin, so the 0x93 against 146 check covers button,
        // onButtonClick and topMargin.
        int $dirty1 = ($changed & 0x180) == 0 ? $dirty | (composer.d(topMargin) ? 256 : 128) : $dirty;
        if (composer.O($dirty1 & 1, ($dirty1 & 0x93) != 146)) {
            ButtonUiConfig uiConfig = button.getUiConfig();
            ResolvedLinearGradient noGradient = null;
            Integer heightDp;
            of3 fixedHeight;
            if (uiConfig != null && (heightDp = uiConfig.getHeightDp()) != null) {
                float height = heightDp.intValue();
                fixedHeight = new of3(height);
            } else {
                fixedHeight = null;
            }
            float horizontalMargin = rd9.a(R.dimen.m_card_button_horizontal_margin, composer);
            SettingsBackgroundConfig background;
            float radius;
            if (uiConfig != null && (background = uiConfig.getBackground()) != null) {
                radius = background.getRadius();
            } else {
                // With no config or no background, the corners are square (radius 0).
                radius = 0.0F;
            }
            o2a defaultShape = p2a.a;
            mk9 cornerSize = new mk9(radius);
            o2a shape = new o2a(cornerSize, cornerSize, cornerSize, cornerSize);
            int buttonChanged = $dirty1 & 0xe;
            // Only the button's own slot is passed to buttonTitle.
            String title = buttonTitle(button, composer, buttonChanged);
            xec textStyle = buttonTextStyle(button);
            of3 verticalInset;
            if (fixedHeight == null) {
                composer.W(1043002377);
                composer.q(false);
                verticalInset = null;
            } else {
                composer.W(1043002378);
                // Measured only when a fixed height is set. Otherwise verticalInset stays null,
                // which later selects the 12/10 padding.
                float inset = fixedHeightVerticalInset__orJrPs(fixedHeight.o, title, textStyle, composer, 0);
                composer.q(false);
                verticalInset = new of3(inset);
            }
            o87 emptyModifier = o87.a;
            // Modifiers are chained in this order: margins; b.a; either the fixed height or the
            // minimum size; background; lo8.a with the shape; click handling; text gradient; inner
            // padding.
            r87 sizeModifier = el8.h(emptyModifier, horizontalMargin, topMargin, horizontalMargin, 0.0F, 8)
                    .c(androidx.compose.foundation.layout.b.a)
                    .c(fixedHeight != null ? androidx.compose.foundation.layout.b.d(emptyModifier, fixedHeight.o)
                    : androidx.compose.foundation.layout.b.a(emptyModifier, BUTTON_MIN_WIDTH, BUTTON_MIN_HEIGHT));
            SettingsBackgroundConfig buttonBackground;
            r87 backgroundModifier;
            // Falls back to the empty modifier when there is no config, no background, or
            // settingsBackground returns null.
            if (uiConfig == null || (buttonBackground = uiConfig.getBackground()) == null
                    || (backgroundModifier = settingsBackground(emptyModifier, buttonBackground)) == null) {
                backgroundModifier = emptyModifier;
            }
            r87 clippedModifier = lo8.a(sizeModifier.c(backgroundModifier), shape);
            boolean enabled = button.isEnabled();
            e2a role = new e2a(0);
            // The click lambda is rebuilt when onButtonClick's slot is 32, when the button's slot
            // is 4, or when bit 8 is set and composer.i reports the button. Otherwise the stored
            // one is reused.
            int invalid = (($dirty1 & 0x70) == 32 ? 1 : 0)
                    | (buttonChanged != 4 && (($dirty1 & 8) == 0 || !composer.i(button)) ? 0 : 1);
            Object onClick = composer.L();
            if (invalid != 0 || onClick == o82.o) {
                onClick = (rr4) () -> SettingsButtonView_TDGSqEk$lambda$2$0(onButtonClick, button);
                composer.g0(onClick);
            }
            // With a fixed height, only vertical padding equal to the inset is added (el8.f).
            // Otherwise BUTTON_HORIZONTAL_PADDING and BUTTON_VERTICAL_PADDING apply.
            r87 contentModifier = textGradient(b.b(clippedModifier, enabled, null, role, (rr4) onClick, 10),
                    uiConfig != null ? uiConfig.getTextGradient() : noGradient)
                    .c(verticalInset != null ? el8.f(emptyModifier, 0.0F, verticalInset.o, 1)
                    : el8.e(emptyModifier, BUTTON_HORIZONTAL_PADDING, BUTTON_VERTICAL_PADDING));
            // Emits the box node. When composer.S is set a node is created from LayoutNode.f0;
            // otherwise composer.j0() is called. br6.f then writes d82.e, d82.d, d82.f and d82.c,
            // in that order, for the measure policy, locals, key hash and materialized modifier.
            // The title text goes inside, and composer.q(true) closes the node.
            yr6 measurePolicy = md1.c(rh.e, false);
            int compositeKeyHash = Long.hashCode(composer.T);
            yr8 localMap = composer.m();
            r87 materializedModifier = tja.d(composer, contentModifier);
            composer.a0();
            if (composer.S) {
                composer.l(LayoutNode.f0);
            } else {
                composer.j0();
            }
            br6.f(composer, d82.e, measurePolicy);
            br6.f(composer, d82.d, localMap);
            Integer compositeKey = compositeKeyHash;
            br6.f(composer, d82.f, compositeKey);
            br6.d(composer);
            br6.f(composer, d82.c, materializedModifier);
            xcc.b(title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 131070);
            composer.q(true);
        } else {
            composer.R();
        }
        vp9 scope = composer.s();
        if (scope != null) {
            scope.d = (restartComposer, force) -> lambda$made$3(button, onButtonClick, topMargin, $changed,
                    (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * Click action: hands the button itself to onButtonClick.
     */
    private static final mtc SettingsButtonView_TDGSqEk$lambda$2$0(Function1 onButtonClick, SettingsButton button) {
        onButtonClick.invoke(button);
        return mtc.a;
    }

    private static final mtc SettingsButtonView_TDGSqEk$lambda$4(SettingsButton button, Function1 onButtonClick,
            float topMargin, int $changed, q82 $composer, int it) {
        SettingsButtonView_TDGSqEk(button, onButtonClick, topMargin, $composer, cqc.l($changed | 1));
        return mtc.a;
    }

    /**
     * Card container. It applies outer margins from resources (horizontal on both sides, vertical
     * above), then the background, then the inner top and bottom padding, and places content in a
     * node using the v02.a measure policy. $default bits: 2 for modifier, 4 for top padding, 8 for
     * bottom padding. A defaulted padding becomes CARD_VERTICAL_PADDING (21) inside the body,
     * whatever value was passed. Example: SettingsToggleCard passes 0 and 0 with $default 12, so
     * both paddings end up 21.
     */
    private static final void SettingsCard_vz2T9sI(final SettingsBackgroundConfig backgroundConfig, r87 modifier,
            float extraTopPaddingDp, float extraBottomPaddingDp, final js4 content, q82 $composer,
            final int $changed, final int $default) {
        int $dirty = $changed;
        tu4 composer = (tu4) $composer;
        composer.Y(2081961794);
        if (($changed & 6) == 0) {
            $dirty = ((($changed & 8) == 0 ? composer.g(backgroundConfig) : composer.i(backgroundConfig)) ? 4 : 2)
                    | $changed;
        }
        int modifierDefault = $default & 2;
        r87 actualModifier;
        if (modifierDefault != 0) {
            $dirty |= 0x30;
            actualModifier = modifier;
        } else if (($changed & 0x30) == 0) {
            actualModifier = modifier;
            $dirty |= composer.g(modifier) ? 32 : 16;
        } else {
            actualModifier = modifier;
        }
        int topPaddingDefault = $default & 4;
        if (topPaddingDefault != 0) {
            // Defaulted parameters get their slots forced to 0x180 or 0xc00, so they are not
            // compared.
            $dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            $dirty |= composer.d(extraTopPaddingDp) ? 256 : 128;
        }
        int bottomPaddingDefault = $default & 8;
        if (bottomPaddingDefault != 0) {
            $dirty |= 0xc00;
        } else if (($changed & 0xc00) == 0) {
            $dirty |= composer.d(extraBottomPaddingDp) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            $dirty |= composer.i(content) ? 16384 : 8192;
        }
        // Five slots are checked: 9362 is 2 in each of slots 0 to 4.
        if (composer.O($dirty & 1, ($dirty & 0x2493) != 9362)) {
            r87 emptyModifier = o87.a;
            if (modifierDefault != 0) {
                actualModifier = emptyModifier;
            }
            if (topPaddingDefault != 0) {
                extraTopPaddingDp = CARD_VERTICAL_PADDING;
            }
            if (bottomPaddingDefault != 0) {
                extraBottomPaddingDp = CARD_VERTICAL_PADDING;
            }
            float horizontalMargin = rd9.a(R.dimen.m_activity_horizontal_margin, composer);
            r87 backgroundModifier;
            // A null config, or settingsBackground returning null, falls back to a plain fill of
            // m_card_background_normal with lzc.a.
            if (backgroundConfig != null) {
                backgroundModifier = settingsBackground(emptyModifier, backgroundConfig);
            } else {
                backgroundModifier = null;
            }
            if (backgroundModifier == null) {
                composer.W(-689461987);
                backgroundModifier = oo0.b(emptyModifier, mz1.a(R.color.m_card_background_normal, composer), lzc.a);
            } else {
                composer.W(-689464498);
            }
            composer.q(false);
            // The outer el8.h adds margins around the background. The second el8.h, chained after
            // the background, adds the extra top and bottom padding inside it.
            r87 cardModifier = el8.h(el8.h(actualModifier, horizontalMargin,
                    rd9.a(R.dimen.m_activity_vertical_margin, composer), horizontalMargin, 0.0F, 8)
                    .c(backgroundModifier), 0.0F, extraTopPaddingDp, 0.0F, extraBottomPaddingDp, 5);
            int columnChanged = $dirty >> 3 & 0x1c00;
            x02 columnPolicy = v02.a(composer);
            int compositeKeyHash = Long.hashCode(composer.T);
            yr8 localMap = composer.m();
            r87 materializedModifier = tja.d(composer, cardModifier);
            composer.a0();
            if (composer.S) {
                composer.l(LayoutNode.f0);
            } else {
                composer.j0();
            }
            br6.f(composer, d82.e, columnPolicy);
            br6.f(composer, d82.d, localMap);
            Integer compositeKey = compositeKeyHash;
            br6.f(composer, d82.f, compositeKey);
            br6.d(composer);
            br6.f(composer, d82.c, materializedModifier);
            // Moves the content slot (0xe000) down by nine bits into slot 1 of the content lambda
            // and puts 6 in its first slot. Example: an unchanged content slot (8192) becomes
            // 0x400, then 16, giving 22. The card lambdas mask 22 with 0x11 to get 16 and skip
            // their body. A changed slot (16384) arrives as 32|6.
            Integer contentChanged = columnChanged >> 6 & 0x70 | 6;
            content.invoke(z02.a, composer, contentChanged);
            composer.q(true);
        } else {
            composer.R();
        }
        // The callback captures the resolved modifier and paddings but passes the original
        // $default, so defaults are resolved again on restart.
        vp9 scope = composer.s();
        if (scope != null) {
            r87 finalModifier = actualModifier;
            float finalTopPadding = extraTopPaddingDp;
            float finalBottomPadding = extraBottomPaddingDp;
            scope.d = (restartComposer, force) -> lambda$made$16(backgroundConfig, finalModifier, finalTopPadding,
                    finalBottomPadding, content, $changed, $default, (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * Draws one full-width text with CARD_TEXT_HORIZONTAL_MARGIN (31) on both sides and the given
     * top and bottom margins. A non-null color is converted with ez1.b and wins; otherwise
     * m_secondary_latest_issues_title_color is used. Font, size and alignment go through
     * settingsTextStyle_wxicG0A.
     */
    private static final void SettingsCardText_zdFuFoQ(final String text, final UiConfig.Font font,
            final long textSpDefaultTextSize, final Integer color, final int alignment, final float topMargin,
            final float bottomMargin, q82 $composer, final int $changed) {
        int $dirty = $changed;
        tu4 composer = (tu4) $composer;
        composer.Y(107454453);
        if (($changed & 6) == 0) {
            $dirty = (composer.g(text) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= (($changed & 0x40) == 0 ? composer.g(font) : composer.i(font)) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.f(textSpDefaultTextSize) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            $dirty |= composer.g(color) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            $dirty |= composer.e(alignment) ? 16384 : 8192;
        }
        if ((0x30000 & $changed) == 0) {
            $dirty |= composer.d(topMargin) ? 131072 : 65536;
        }
        // Seven slots, one per parameter. 599186 is 2 in every one of them:
        // 2+16+128+1024+8192+65536+524288.
        int $dirty1 = (0x180000 & $changed) == 0 ? $dirty | (composer.d(bottomMargin) ? 1048576 : 524288) : $dirty;
        if (composer.O($dirty1 & 1, (0x92493 & $dirty1) != 599186)) {
            FillElement fillMaxWidth = androidx.compose.foundation.layout.b.a;
            float horizontalMargin = CARD_TEXT_HORIZONTAL_MARGIN;
            r87 textModifier = el8.g(fillMaxWidth, horizontalMargin, topMargin, horizontalMargin, bottomMargin);
            wy1 customColor;
            if (color != null) {
                long colorValue = ez1.b(color.intValue());
                customColor = new wy1(colorValue);
            } else {
                customColor = null;
            }
            long textColor;
            if (customColor == null) {
                composer.W(184534609);
                textColor = mz1.a(R.color.m_secondary_latest_issues_title_color, composer);
                composer.q(false);
            } else {
                composer.W(184533896);
                composer.q(false);
                textColor = customColor.a;
            }
            // Only the text's own slot ($dirty1 & 0xe) is passed on to the text call.
            xcc.b(text, textModifier, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    settingsTextStyle_wxicG0A(font, textSpDefaultTextSize, textColor, alignment), composer,
                    $dirty1 & 0xe, 0, 131068);
        } else {
            composer.R();
        }
        vp9 scope = composer.s();
        if (scope != null) {
            scope.d = (restartComposer, force) -> lambda$made$9(text, font, textSpDefaultTextSize, color, alignment,
                    topMargin, bottomMargin, $changed, (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * Restart body: reruns SettingsCardText_zdFuFoQ with the same text, style inputs and margins.
     */
    private static final mtc SettingsCardText_zdFuFoQ$lambda$0(String text, UiConfig.Font font,
            long textSpDefaultTextSize, Integer color, int alignment, float topMargin, float bottomMargin,
            int $changed, q82 $composer, int it) {
        SettingsCardText_zdFuFoQ(text, font, textSpDefaultTextSize, color, alignment, topMargin, bottomMargin,
                $composer, cqc.l($changed | 1));
        return mtc.a;
    }

    /**
     * Restart body: reruns SettingsCard_vz2T9sI with the values captured after defaults were
     * resolved, plus the original $default.
     */
    private static final mtc SettingsCard_vz2T9sI$lambda$1(SettingsBackgroundConfig backgroundConfig, r87 modifier,
            float extraTopPaddingDp, float extraBottomPaddingDp, js4 content, int $changed, int $default,
            q82 $composer, int it) {
        SettingsCard_vz2T9sI(backgroundConfig, modifier, extraTopPaddingDp, extraBottomPaddingDp, content, $composer,
                cqc.l($changed | 1), $default);
        return mtc.a;
    }

    /**
     * A row with PROGRESS_MARGIN (32) padding, holding a progress indicator and the item's cancel
     * button. The indicator gets a lambda that converts getProgress() when it runs, together with
     * ey5(1.0F). The cancel button is a box with a 32 start margin and CANCEL_BUTTON_HEIGHT (44)
     * height, with click handling enabled by isEnabled(), an optional text gradient, and a title
     * from buttonTitle styled by buttonTextStyle. getCancelButton() must return a button.
     */
    private static final void SettingsProgressRow(final SettingsButtonProgress progress, final Function1 onButtonClick,
            q82 $composer, final int $changed) {
        int $dirty = $changed;
        v73 empty = o82.o;
        tu4 composer = (tu4) $composer;
        composer.Y(-1125497644);
        if (($changed & 6) == 0) {
            $dirty = ((($changed & 8) == 0 ? composer.g(progress) : composer.i(progress)) ? 4 : 2) | $changed;
        }
        int $dirty1 = ($changed & 0x30) == 0 ? $dirty | (composer.i(onButtonClick) ? 32 : 16) : $dirty;
        // Only two slots are checked: 18 is 2 in both.
        if (composer.O($dirty1 & 1, ($dirty1 & 0x13) != 18)) {
            SettingsButton cancelButton = progress.getCancelButton();
            FillElement fillMaxWidth = androidx.compose.foundation.layout.b.a;
            float margin = PROGRESS_MARGIN;
            r87 rowModifier = el8.d(fillMaxWidth, margin);
            iu0 centerVertically = rh.k;
            i3a rowPolicy = g3a.a(q50.a, centerVertically, composer, 48);
            int compositeKeyHash = Long.hashCode(composer.T);
            yr8 localMap = composer.m();
            r87 materializedModifier = tja.d(composer, rowModifier);
            composer.a0();
            boolean inserting = composer.S;
            vq constructor = LayoutNode.f0;
            if (inserting) {
                composer.l(constructor);
            } else {
                composer.j0();
            }
            b82 setMeasurePolicy = d82.e;
            br6.f(composer, setMeasurePolicy, rowPolicy);
            a82 setLocalMap = d82.d;
            br6.f(composer, setLocalMap, localMap);
            Integer compositeKey = compositeKeyHash;
            c82 setCompositeKeyHash = d82.f;
            br6.f(composer, setCompositeKeyHash, compositeKey);
            br6.d(composer);
            z72 setModifier = d82.c;
            br6.f(composer, setModifier, materializedModifier);
            // The progress lambda is rebuilt only when the progress slot reports a change. It
            // captures the item, not a number, so each time it runs it reads the current
            // getProgress().
            int invalidProgress = ($dirty1 & 0xe) != 4 && (($dirty1 & 8) == 0 || !composer.i(progress)) ? 0 : 1;
            Object progressValue = composer.L();
            if (invalidProgress != 0 || progressValue == empty) {
                progressValue = (rr4) () -> SettingsProgressRow$lambda$0$0$0(progress);
                composer.g0(progressValue);
            }
            ig9.b((rr4) progressValue, new ey5(1.0F), 0L, 0L, 0, 0.0F, null, composer, 0);
            r87 cancelModifier = androidx.compose.foundation.layout.b.d(el8.h(o87.a, margin, 0.0F, 0.0F, 0.0F, 14),
                    CANCEL_BUTTON_HEIGHT);
            boolean enabled = cancelButton.isEnabled();
            e2a role = new e2a(0);
            SettingsButton button = cancelButton;
            // Unlike the progress check, this one calls composer.i(button) on every pass, not only
            // when the slot is unknown.
            boolean invalidClick = ($dirty1 & 0x70) == 32 | composer.i(button);
            Object onClick = composer.L();
            if (invalidClick || onClick == empty) {
                onClick = (rr4) () -> SettingsProgressRow$lambda$0$1$0(onButtonClick, button);
                composer.g0(onClick);
            }
            r87 clickableModifier = b.b(cancelModifier, enabled, null, role, (rr4) onClick, 10);
            ButtonUiConfig uiConfig = button.getUiConfig();
            r87 boxModifier = textGradient(clickableModifier, uiConfig != null ? uiConfig.getTextGradient() : null);
            yr6 boxPolicy = md1.c(rh.e, false);
            int boxKeyHash = Long.hashCode(composer.T);
            yr8 boxLocalMap = composer.m();
            r87 boxMaterializedModifier = tja.d(composer, boxModifier);
            composer.a0();
            if (composer.S) {
                composer.l(constructor);
            } else {
                composer.j0();
            }
            br6.f(composer, setMeasurePolicy, boxPolicy);
            br6.f(composer, setLocalMap, boxLocalMap);
            br6.f(composer, setCompositeKeyHash, boxKeyHash);
            br6.d(composer);
            br6.f(composer, setModifier, boxMaterializedModifier);
            xcc.b(buttonTitle(button, composer, 0), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    buttonTextStyle(button), composer, 0, 0, 131070);
            // Two closes: the first ends the button box, the second ends the row.
            composer.q(true);
            composer.q(true);
        } else {
            composer.R();
        }
        vp9 scope = composer.s();
        if (scope != null) {
            scope.d = (restartComposer, force) -> lambda$made$4(progress, onButtonClick, $changed,
                    (q82) restartComposer, (Integer) force);
        }
    }

    // Progress is given in percent.
    private static final float SettingsProgressRow$lambda$0$0$0(SettingsButtonProgress progress) {
        // Example: a progress of 45 gives 0.45, and 100 gives 1.0.
        return progress.getProgress() / 100.0F;
    }

    private static final mtc SettingsProgressRow$lambda$0$1$0(Function1 onButtonClick, SettingsButton button) {
        onButtonClick.invoke(button);
        return mtc.a;
    }

    private static final mtc SettingsProgressRow$lambda$1(SettingsButtonProgress progress, Function1 onButtonClick,
            int $changed, q82 $composer, int it) {
        SettingsProgressRow(progress, onButtonClick, $composer, cqc.l($changed | 1));
        return mtc.a;
    }

    /**
     * Screen entry point. Parameters occupy slots 0 to 4 in the order viewModel, listState,
     * bottomPadding, onButtonClick, onToggleSelection, and the body is skipped only when all five
     * hold 2 (9362). A full-size box with the background holds either ig9.a or the item list.
     */
    public static final void SettingsScreen_942rkJo(final SettingsViewModel viewModel, final c26 listState,
            final float bottomPadding, final Function1 onButtonClick, final hs4 onToggleSelection, q82 $composer,
            final int $changed) {
        int $dirty = $changed;
        v73 empty = o82.o;
        tu4 composer = (tu4) $composer;
        composer.Y(-1909959037);
        if (($changed & 6) == 0) {
            $dirty = ((($changed & 8) == 0 ? composer.g(viewModel) : composer.i(viewModel)) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= composer.g(listState) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.d(bottomPadding) ? 256 : 128;
        }
        if (($changed & 0xc00) == 0) {
            $dirty |= composer.i(onButtonClick) ? 2048 : 1024;
        }
        if (($changed & 0x6000) == 0) {
            $dirty |= composer.i(onToggleSelection) ? 16384 : 8192;
        }
        if (composer.O($dirty & 1, ($dirty & 0x2493) != 9362)) {
            Context context = (Context) composer.k(bo.b);
            ColorGroup backgroundColor;
            wy1 customBackground;
            // The custom background is the view model's ColorGroup resolved for the current theme
            // with the local Context. With no view model or no colour, m_library_background is
            // used.
            if (viewModel != null && (backgroundColor = viewModel.getBackgroundColor()) != null) {
                long colorValue = ez1.b(backgroundColor.colorForCurrentTheme(context));
                customBackground = new wy1(colorValue);
            } else {
                customBackground = null;
            }
            long background;
            if (customBackground == null) {
                composer.W(-1519587698);
                background = mz1.a(R.color.m_library_background, composer);
                composer.q(false);
            } else {
                composer.W(-1519590395);
                composer.q(false);
                background = customBackground.a;
            }
            FillElement fillMaxSize = androidx.compose.foundation.layout.b.c;
            r87 boxModifier = oo0.b(fillMaxSize, background, lzc.a);
            yr6 boxPolicy = md1.c(rh.a, false);
            int compositeKeyHash = Long.hashCode(composer.T);
            yr8 localMap = composer.m();
            r87 materializedModifier = tja.d(composer, boxModifier);
            composer.a0();
            if (composer.S) {
                composer.l(LayoutNode.f0);
            } else {
                composer.j0();
            }
            br6.f(composer, d82.e, boxPolicy);
            br6.f(composer, d82.d, localMap);
            Integer compositeKey = compositeKeyHash;
            br6.f(composer, d82.f, compositeKey);
            br6.d(composer);
            br6.f(composer, d82.c, materializedModifier);
            composer.W(-1311238049);
            // A null view model shows ig9.a aligned with rh.e instead of the list.
            if (viewModel == null) {
                composer.W(-1311263997);
                ju0 center = rh.e;
                ig9.a(ee1.a.a(o87.a, center), 0L, 0.0F, 0L, 0, 0.0F, composer, 0);
                composer.q(false);
            } else {
                composer.W(-1311150599);
                composer.q(false);
                View view = (View) composer.k(bo.f);
                g5d windowInfo = (g5d) composer.k(pb2.u);
                // The ck7 built from the View is kept until the view or the window info instance
                // changes. windowInfo.c() runs each time it is rebuilt.
                boolean invalidConnection = composer.g(view) | composer.g(windowInfo);
                Object connection = composer.L();
                if (invalidConnection || connection == empty) {
                    windowInfo.c();
                    connection = new ck7(view);
                    composer.g0(connection);
                }
                r87 scrollModifier = ek7.a(fillMaxSize, (ck7) connection, null);
                // Only the bottom of the list content is padded, by bottomPadding.
                jl8 contentPadding = new jl8(0.0F, 0.0F, 0.0F, bottomPadding);
                // The item-registration lambda is rebuilt when one of three things changed: the
                // view model (slot value 4, or bit 8 with composer.i), onButtonClick (0x1c00 equal
                // to 2048) or onToggleSelection (0xe000 equal to 16384). Changes to listState or
                // bottomPadding alone keep the stored lambda.
                int invalidContent = (($dirty & 0xe) != 4 && (($dirty & 8) == 0 || !composer.i(viewModel)) ? 0 : 1)
                        | (($dirty & 0x1c00) == 2048 ? 1 : 0) | ((0xe000 & $dirty) == 16384 ? 1 : 0);
                Object listContent = composer.L();
                if (invalidContent != 0 || listContent == empty) {
                    listContent = (Function1) listScope -> lambda$made$10(viewModel, onButtonClick, onToggleSelection,
                            (r16) listScope);
                    composer.g0(listContent);
                }
                Function1 content = (Function1) listContent;
                // From $dirty, only listState's slot (0x70) is forwarded, together with the
                // constant bits 0x30000 and 472.
                iy5.a($dirty & 0x70 | 0x30000, 472, null, null, rh.n, composer, null, listState, scrollModifier,
                        contentPadding, content, false);
            }
            // Closes the inner group, then the box node.
            composer.q(false);
            composer.q(true);
        } else {
            composer.R();
        }
        vp9 scope = composer.s();
        if (scope != null) {
            scope.d = (restartComposer, force) -> lambda$made$5(viewModel, listState, bottomPadding, onButtonClick,
                    onToggleSelection, $changed, (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * Registers one list entry per item in the list returned by viewModel.getItems() at this call.
     * Each entry gets no key function (null), a null content type via the shared INSTANCE, and
     * item content that composes the row for an index. Rows index into this same captured list.
     */
    private static final mtc SettingsScreen_942rkJo$lambda$1$0$0(SettingsViewModel viewModel, Function1 onButtonClick,
            hs4 onToggleSelection, r16 $this$LazyColumn) {
        List<SettingsViewModelItem> items = viewModel.getItems();
        SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$1 contentTypeFactory = SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$1.INSTANCE;
        int size = items.size();
        SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$3 contentType = new SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$3(contentTypeFactory,
                items);
        SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$4 itemContent = new SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$4(items,
                viewModel, onButtonClick, onToggleSelection);
        g52 composableContent = new g52(802480018, true, itemContent);
        ((a16) $this$LazyColumn).a.a(size, new z06(null, contentType, composableContent));
        return mtc.a;
    }

    /**
     * Restart body: reruns SettingsScreen_942rkJo with all five original arguments.
     */
    private static final mtc SettingsScreen_942rkJo$lambda$2(SettingsViewModel viewModel, c26 listState,
            float bottomPadding, Function1 onButtonClick, hs4 onToggleSelection, int $changed, q82 $composer,
            int it) {
        SettingsScreen_942rkJo(viewModel, listState, bottomPadding, onButtonClick, onToggleSelection, $composer,
                cqc.l($changed | 1));
        return mtc.a;
    }

    /**
     * Toggle card: title, a row of option segments, then the description, inside a SettingsCard
     * with the passed uiConfig's card background. The title uses the passed uiConfig. The toggle's
     * own UiConfig supplies only the option font (its toggle font) and the description font and
     * colour. $default bit 8 marks a missing modifier.
     */
    static final void SettingsToggleCard(final SettingsViewModelItem.Toggle toggle, final UiConfig uiConfig,
            final hs4 onToggleSelection, r87 modifier, q82 $composer, final int $changed, final int $default) {
        int $dirty = $changed;
        tu4 composer = (tu4) $composer;
        composer.Y(1293224435);
        if (($changed & 6) == 0) {
            $dirty = ((($changed & 8) == 0 ? composer.g(toggle) : composer.i(toggle)) ? 4 : 2) | $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= (($changed & 0x40) == 0 ? composer.g(uiConfig) : composer.i(uiConfig)) ? 32 : 16;
        }
        if (($changed & 0x180) == 0) {
            $dirty |= composer.i(onToggleSelection) ? 256 : 128;
        }
        int modifierDefault = $default & 8;
        r87 actualModifier;
        if (modifierDefault != 0) {
            $dirty |= 0xc00;
            actualModifier = modifier;
        } else if (($changed & 0xc00) == 0) {
            actualModifier = modifier;
            $dirty |= composer.g(modifier) ? 2048 : 1024;
        } else {
            actualModifier = modifier;
        }
        if (composer.O($dirty & 1, ($dirty & 0x493) != 1170)) {
            if (modifierDefault != 0) {
                actualModifier = o87.a;
            }
            Context context = (Context) composer.k(bo.b);
            UiConfig toggleUiConfig = toggle.getUiConfig();
            // paragraphFont is null when the toggle has no UiConfig, and the option labels then
            // use the base theme style.
            UiConfig.Font paragraphFont = toggleUiConfig != null ? toggleUiConfig.getToggleFont() : null;
            // $default 12 sets the card's default bits 4 and 8. The 0.0F paddings passed here are
            // therefore ignored, and both become CARD_VERTICAL_PADDING.
            SettingsCard_vz2T9sI(uiConfig.getCardBackground(), actualModifier, 0.0F, 0.0F,
                    h52.e(-882066201,
                    (js4) (cardScope, contentComposer, contentChanged) -> lambda$made$2(toggle, uiConfig,
                    onToggleSelection, context, paragraphFont, (y02) cardScope, (q82) contentComposer,
                    (Integer) contentChanged), composer), composer,
                    SettingsBackgroundConfig.$stable | 0x6000 | $dirty >> 6 & 0x70, 12);
        } else {
            composer.R();
        }
        vp9 scope = composer.s();
        if (scope != null) {
            r87 finalModifier = actualModifier;
            scope.d = (restartComposer, force) -> lambda$made$7(toggle, uiConfig, onToggleSelection, finalModifier,
                    $changed, $default, (q82) restartComposer, (Integer) force);
        }
    }

    /**
     * The title is always centred (3) with no margins and taken from the shared uiConfig. The
     * description is aligned 5 with DESCRIPTION_TOP_MARGIN above it.
     */
    private static final mtc SettingsToggleCard$lambda$0(SettingsViewModelItem.Toggle toggle, UiConfig uiConfig,
            hs4 onToggleSelection, Context context, UiConfig.Font paragraphFont, y02 $this$SettingsCard,
            q82 $composer, int $changed) {
        boolean shouldCompose = ($changed & 0x11) != 16;
        int forceFlag = $changed & 1;
        tu4 composer = (tu4) $composer;
        if (composer.O(forceFlag, shouldCompose)) {
            String title = toggle.getTitle();
            UiConfig.Font titleFont = uiConfig.getTitleFont();
            long titleSize = TITLE_TEXT_SIZE;
            Integer titleColor = uiConfig.getTitleColor();
            // 0x1b0180 presets the size (0x180), top-margin (0x30000) and bottom-margin (0x180000)
            // slots of SettingsCardText_zdFuFoQ, so those constants are not compared. The font's
            // stability value goes into slot 1.
            int textChanged = UiConfig.Font.$stable << 3 | 0x1b0180;
            SettingsCardText_zdFuFoQ(title, titleFont, titleSize, titleColor, 3, 0.0F, 0.0F, composer, textChanged);
            FillElement fillMaxWidth = androidx.compose.foundation.layout.b.a;
            float horizontalMargin = CARD_TEXT_HORIZONTAL_MARGIN;
            // The options row is full width, with 31 side margins and TOGGLE_TOP_MARGIN (8) above
            // it; its content is the segment loop.
            j2b.c(el8.h(fillMaxWidth, horizontalMargin, TOGGLE_TOP_MARGIN, horizontalMargin, 0.0F, 8), 0.0F,
                    h52.e(1296469628,
                    (js4) (rowScope, rowComposer, rowChanged) -> lambda$made$12(toggle, onToggleSelection, context,
                    paragraphFont, (nhb) rowScope, (q82) rowComposer, (Integer) rowChanged), composer),
                    composer, 390);
            String description = toggle.getDescription();
            UiConfig toggleUiConfig = toggle.getUiConfig();
            UiConfig.Font descriptionFont = toggleUiConfig != null ? toggleUiConfig.getDescriptionFont() : null;
            long descriptionSize = DESCRIPTION_TEXT_SIZE;
            UiConfig toggleUiConfig1 = toggle.getUiConfig();
            // The description colour comes from the toggle's own UiConfig only. When it is null,
            // SettingsCardText_zdFuFoQ falls back to its resource colour.
            SettingsCardText_zdFuFoQ(description, descriptionFont, descriptionSize,
                    toggleUiConfig1 != null ? toggleUiConfig1.getDescriptionColor() : null, 5, DESCRIPTION_TOP_MARGIN,
                    0.0F, composer, textChanged);
        } else {
            composer.R();
        }
        return mtc.a;
    }

    /**
     * One segment per toggle string, in list order. The segment whose index equals
     * getSelectedIndex() is selected; if no index matches, none is.
     */
    private static final mtc SettingsToggleCard$lambda$0$0(SettingsViewModelItem.Toggle toggle,
            hs4 onToggleSelection, Context context, UiConfig.Font paragraphFont, nhb $this$Row, q82 $composer,
            int $changed) {
        if (($changed & 6) == 0) {
            $changed |= ((tu4) $composer).g($this$Row) ? 4 : 2;
        }
        boolean shouldCompose = ($changed & 0x13) != 18;
        int forceFlag = $changed & 1;
        tu4 composer = (tu4) $composer;
        if (composer.O(forceFlag, shouldCompose)) {
            Iterator<String> iterator = toggle.getToggleStrings().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                int nextIndex = index + 1;
                if (index < 0) {
                    ny1.t();
                    throw null;
                }
                String optionText = (String) next;
                boolean selected = index == toggle.getSelectedIndex();
                // The click lambda is rebuilt when the callback, the toggle or the index changes.
                // optionIndex holds this segment's position, because the loop variable keeps
                // changing.
                boolean invalid = composer.g(onToggleSelection) | composer.i(toggle) | composer.e(index);
                Object onClick = composer.L();
                if (invalid || onClick == o82.o) {
                    int optionIndex = index;
                    onClick = (rr4) () -> SettingsToggleCard$lambda$0$0$0$0$0(onToggleSelection, toggle, optionIndex);
                    composer.g0(onClick);
                }
                rr4 onSelect = (rr4) onClick;
                z1b segmentedDefaults = z1b.a;
                hdb itemShape = z1b.d(index, toggle.getToggleStrings().size(), composer);
                gxb colorSchemeLocal = tz1.a;
                // One of the segment colours is ColorGroup's default foreground, resolved for the
                // current theme with the Context captured by SettingsToggleCard.
                j2b.a($this$Row, selected, onSelect, itemShape, null, false,
                        z1b.c(((pz1) composer.k(colorSchemeLocal)).c, ((pz1) composer.k(colorSchemeLocal)).d, 0L,
                        wy1.h, ez1.b(ColorGroup.Companion.getDefaultForeground().colorForCurrentTheme(context)), 0L,
                        composer, 4068),
                        null, null, null,
                        h52.e(-1600377180,
                        (hs4) (labelComposer, labelChanged) -> lambda$made$6(optionText, paragraphFont,
                        (q82) labelComposer, (Integer) labelChanged), composer), composer,
                        $changed & 0xe, 48, 984);
                index = nextIndex;
            }
        } else {
            composer.R();
        }
        return mtc.a;
    }

    /**
     * Click action: reports the toggle's type and the tapped option's index.
     */
    private static final mtc SettingsToggleCard$lambda$0$0$0$0$0(hs4 onToggleSelection,
            SettingsViewModelItem.Toggle toggle, int index) {
        onToggleSelection.invoke(toggle.getToggleType(), index);
        return mtc.a;
    }

    /**
     * Label for one segment. With a paragraphFont, the base style m from drc.a is copied with the
     * font's size and typeface; without one, that base style is used as is.
     */
    private static final mtc SettingsToggleCard$lambda$0$0$0$1(String text, UiConfig.Font paragraphFont,
            q82 $composer, int $changed) {
        boolean shouldCompose = ($changed & 3) != 2;
        int forceFlag = $changed & 1;
        tu4 composer = (tu4) $composer;
        if (composer.O(forceFlag, shouldCompose)) {
            xec labelStyle;
            if (paragraphFont == null) {
                composer.W(1595588117);
                composer.q(false);
                labelStyle = null;
            } else {
                composer.W(1595588118);
                xec baseStyle = ((arc) composer.k(drc.a)).m;
                Typeface typeface = paragraphFont.getTypeface();
                ut platformTypeface = new ut(typeface);
                of6 fontFamily = new of6(platformTypeface);
                labelStyle = xec.a(baseStyle, dfc.e(paragraphFont.getSize(), 4294967296L), null, fontFamily, 0L, null,
                        0L, null, null, 16777181);
                composer.q(false);
            }
            if (labelStyle == null) {
                composer.W(-364160274);
                labelStyle = ((arc) composer.k(drc.a)).m;
            } else {
                composer.W(-364172736);
            }
            composer.q(false);
            xcc.b(text, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 2, 0, labelStyle, composer, 0, 24576,
                    114686);
        } else {
            composer.R();
        }
        return mtc.a;
    }

    private static final mtc SettingsToggleCard$lambda$1(SettingsViewModelItem.Toggle toggle, UiConfig uiConfig,
            hs4 onToggleSelection, r87 modifier, int $changed, int $default, q82 $composer, int it) {
        SettingsToggleCard(toggle, uiConfig, onToggleSelection, modifier, $composer, cqc.l($changed | 1), $default);
        return mtc.a;
    }

    /**
     * Public forwarder to settingsBackground$lambda$0$2. strokePath goes into the ring slot and
     * fillPath into the fill slot.
     */
    public static mtc drawSettingsBackground(float strokeWidth, pq strokePath, of1 strokeBrush, pq fillPath,
            of1 fillBrush, vh3 drawScope) {
        return settingsBackground$lambda$0$2(strokeWidth, strokePath, strokeBrush, fillPath, fillBrush, drawScope);
    }

    /**
     * Text style for button titles. With a config, the colour is the text colour when the button
     * is enabled and the disabled text colour otherwise, both converted with ez1.b; with no config
     * it is wy1.i. Font and size come from settingsTextStyle_wxicG0A with BUTTON_TEXT_SIZE and
     * alignment 3. The result is copied with ubc.c, the same decoration used for the underlined
     * legal notices, when getUnderline() is true.
     */
    private static final xec buttonTextStyle(SettingsButton button) {
        ButtonUiConfig uiConfig = button.getUiConfig();
        long textColor = uiConfig != null
                ? ez1.b(button.isEnabled() ? uiConfig.getTextColor() : uiConfig.getDisabledTextColor()) : wy1.i;
        return xec.a(settingsTextStyle_wxicG0A(uiConfig != null ? uiConfig.getFont() : null, BUTTON_TEXT_SIZE,
                textColor, 3),
                0L, null, null, 0L, uiConfig != null && uiConfig.getUnderline() ? ubc.c : null, 0L, null, null,
                16773119);
    }

    /**
     * With a config whose isAllCaps() is true, the title is uppercased; otherwise it is returned
     * as is. Each branch opens and closes its own group.
     */
    private static final String buttonTitle(SettingsButton button, q82 $composer, int $changed) {
        ButtonUiConfig uiConfig = button.getUiConfig();
        if (uiConfig != null && uiConfig.isAllCaps()) {
            tu4 composer = (tu4) $composer;
            composer.W(-144139801);
            // The Locale passed to toUpperCase is read from pb2.p, so the result follows that
            // composition value rather than the JVM default.
            String title = button.getTitle().toUpperCase(((ii6) composer.k(pb2.p)).a);
            composer.q(false);
            return title;
        }
        tu4 composer = (tu4) $composer;
        composer.W(-144061867);
        composer.q(false);
        return button.getTitle();
    }

    /**
     * Restart entry stored by SettingsAppVersion; it forwards unchanged to the private restart
     * body.
     */
    public static mtc lambda$made$1(SettingsViewModelItem.AppVersion appVersionViewModel, Function1 onButtonClick,
            r87 modifier, int $changed, int $default, q82 $composer, int it) {
        return SettingsAppVersion$lambda$2(appVersionViewModel, onButtonClick, modifier, $changed, $default,
                $composer, it);
    }

    /**
     * Card content entry for SettingsToggleCard; it forwards to SettingsToggleCard$lambda$0.
     */
    public static mtc lambda$made$2(SettingsViewModelItem.Toggle toggle, UiConfig uiConfig, hs4 onToggleSelection,
            Context context, UiConfig.Font paragraphFont, y02 $this$SettingsCard, q82 $composer, int $changed) {
        return SettingsToggleCard$lambda$0(toggle, uiConfig, onToggleSelection, context, paragraphFont,
                $this$SettingsCard, $composer, $changed);
    }

    /**
     * Restart entry stored by SettingsButtonView_TDGSqEk.
     */
    public static mtc lambda$made$3(SettingsButton button, Function1 onButtonClick, float topMargin, int $changed,
            q82 $composer, int it) {
        return SettingsButtonView_TDGSqEk$lambda$4(button, onButtonClick, topMargin, $changed, $composer, it);
    }

    /**
     * Restart entry stored by SettingsProgressRow.
     */
    public static mtc lambda$made$4(SettingsButtonProgress progress, Function1 onButtonClick, int $changed,
            q82 $composer, int it) {
        return SettingsProgressRow$lambda$1(progress, onButtonClick, $changed, $composer, it);
    }

    // Returns the vertical padding that centres one line of text inside a button of the given fixed height.
    private static final float fixedHeightVerticalInset__orJrPs(float heightDp, String text, xec textStyle,
            q82 $composer, int $changed) {
        // Returns the vertical inset for a button of fixed height. The value is stored through
        // composer.g0 and recomputed only when the height, text, style, density or measurer
        // change, or when the stored value is the empty marker. The text is measured once as a
        // single adc layout input.
        v73 empty = o82.o;
        gxb fontResolverLocal = pb2.k;
        tu4 composer = (tu4) $composer;
        wl4 fontResolver = (wl4) composer.k(fontResolverLocal);
        gxb densityLocal = pb2.h;
        s73 density = (s73) composer.k(densityLocal);
        mw5 layoutDirection = (mw5) composer.k(pb2.n);
        // The udc measurer is rebuilt when the font resolver, the density or the layout direction
        // changes.
        boolean invalidMeasurer = composer.g(fontResolver) | composer.g(density) | composer.e(layoutDirection.ordinal())
                | composer.e(8);
        Object measurerValue = composer.L();
        if (invalidMeasurer || measurerValue == empty) {
            measurerValue = new udc(fontResolver, density, layoutDirection);
            composer.g0(measurerValue);
        }
        udc textMeasurer = (udc) measurerValue;
        s73 currentDensity = (s73) composer.k(densityLocal);
        // Each of the first three parameters is handled by its slot value. A slot of exactly 4
        // counts as changed. A slot of 0, or one with its top bit set, is compared through the
        // composer. Any other value counts as unchanged. Density and the measurer are always
        // compared.
        boolean invalidInset = (($changed & 0xe ^ 6) > 4 && composer.d(heightDp) || ($changed & 6) == 4)
                | (($changed & 0x70 ^ 0x30) > 32 && composer.g(text) || ($changed & 0x30) == 32)
                | (($changed & 0x380 ^ 0x180) > 256 && composer.g(textStyle) || ($changed & 0x180) == 256)
                | composer.g(currentDensity) | composer.g(textMeasurer);
        Object insetValue = composer.L();
        if (invalidInset || insetValue == empty) {
            w73 measureDensity = x73.a(currentDensity.getDensity());
            long constraints = hg2.b(0, 0, 15);
            mw5 measureDirection = textMeasurer.b;
            wl4 measureResolver = textMeasurer.a;
            gy annotatedText = new gy(text);
            zcc cache = textMeasurer.c;
            px3 placeholders;
            adc layoutInput = new adc(annotatedText, textStyle, placeholders = px3.o, 1, true, 1, measureDensity,
                    measureDirection, measureResolver, constraints);
            bdc cachedResult = null;
            // Cache lookup. With the fl6 map, the key is looked up; without it, only the single
            // stored key cache.b is compared. A hit whose candidate.b.a.g() is true is ignored,
            // and the text is measured again.
            lookup: {
                if (cache != null) {
                    kk1 cacheKey = new kk1(layoutInput);
                    fl6 lruCache = cache.a;
                    bdc candidate;
                    if (lruCache != null) {
                        candidate = (bdc) lruCache.get(cacheKey);
                    } else {
                        if (!rk5.b(cache.b, cacheKey)) {
                            break lookup;
                        }
                        candidate = cache.c;
                    }
                    if (candidate != null && !candidate.b.a.g()) {
                        cachedResult = candidate;
                    }
                }
            }
            bdc layoutResult;
            if (cachedResult != null) {
                yb7 multiParagraph = cachedResult.b;
                // A cached paragraph is reused, but its size is fitted to the current constraints
                // again. The ceiling of multiParagraph.d goes into the high 32 bits and the
                // ceiling of multiParagraph.e into the low 32 bits.
                long layoutSize = hg2.d(constraints,
                        (long) (int) (float) Math.ceil(multiParagraph.d) << 32
                        | (int) (float) Math.ceil(multiParagraph.e) & 0xffffffffL);
                layoutResult = new bdc(layoutInput, multiParagraph, layoutSize);
            } else {
                xec resolvedStyle = da5.d(textStyle, measureDirection);
                bc7 intrinsics = new bc7(annotatedText, resolvedStyle, placeholders, measureDensity, measureResolver,
                        true);
                int minWidth = fg2.j(constraints);
                int maxWidth;
                if (fg2.d(constraints)) {
                    maxWidth = fg2.h(constraints);
                } else {
                    maxWidth = Integer.MAX_VALUE;
                }
                // When the minimum and maximum widths differ, the rounded-up intrinsics.h() is
                // clamped into that range. An unbounded maximum is Integer.MAX_VALUE.
                int width = minWidth != maxWidth ? foc.e((int) (float) Math.ceil(intrinsics.h()), minWidth, maxWidth)
                        : maxWidth;
                yb7 multiParagraph = new yb7(intrinsics, eg2.c(0, width, 0, fg2.g(constraints)), 1, 1);
                layoutResult = new bdc(layoutInput, multiParagraph,
                        hg2.d(constraints,
                        (long) (int) (float) Math.ceil(multiParagraph.d) << 32
                        | (int) (float) Math.ceil(multiParagraph.e) & 0xffffffffL));
                // The new result is stored back in whichever cache form exists: the map, or the
                // single key and result slots.
                if (cache != null) {
                    fl6 lruCache = cache.a;
                    if (lruCache != null) {
                        lruCache.put(new kk1(layoutInput), layoutResult);
                    } else {
                        cache.b = new kk1(layoutInput);
                        cache.c = layoutResult;
                    }
                }
            }
            // The low 32 bits of the packed size are read as the text height.
            int textHeight = (int) (layoutResult.c & 0xffffffffL);
            // The inset is half the leftover height, floored, then converted back with Q. Example:
            // if b0 gives 88 for the height and the text is 37 tall, (88 - 37) / 2 = 25.5 floors
            // to 25. Text taller than the button gives a negative value, which is clamped to 0.
            float insetPx = (float) Math.floor((currentDensity.b0(heightDp) - textHeight) / 2.0F);
            float insetDp = currentDensity.Q(insetPx < 0.0F ? 0.0F : insetPx);
            insetValue = new of3(insetDp);
            composer.g0(insetValue);
        }
        return ((of3) insetValue).o;
    }

    /**
     * Restart entry stored by SettingsScreen_942rkJo.
     */
    public static mtc lambda$made$5(SettingsViewModel viewModel, c26 listState, float bottomPadding,
            Function1 onButtonClick, hs4 onToggleSelection, int $changed, q82 $composer, int it) {
        return SettingsScreen_942rkJo$lambda$2(viewModel, listState, bottomPadding, onButtonClick, onToggleSelection,
                $changed, $composer, it);
    }

    /**
     * Label content entry for each toggle segment.
     */
    public static mtc lambda$made$6(String text, UiConfig.Font paragraphFont, q82 $composer, int $changed) {
        return SettingsToggleCard$lambda$0$0$0$1(text, paragraphFont, $composer, $changed);
    }

    /**
     * Public forwarder to the cached-draw body that builds the gradient brush.
     */
    public static uh3 textGradientBrush(ResolvedLinearGradient $gradient, ak1 $this$drawWithCache) {
        return textGradient$lambda$1($gradient, $this$drawWithCache);
    }

    /**
     * Restart entry stored by SettingsToggleCard.
     */
    public static mtc lambda$made$7(SettingsViewModelItem.Toggle toggle, UiConfig uiConfig, hs4 onToggleSelection,
            r87 modifier, int $changed, int $default, q82 $composer, int it) {
        return SettingsToggleCard$lambda$1(toggle, uiConfig, onToggleSelection, modifier, $changed, $default,
                $composer, it);
    }

    /**
     * Restart entry stored by SettingsCardText_zdFuFoQ.
     */
    public static mtc lambda$made$9(String text, UiConfig.Font font, long textSpDefaultTextSize, Integer color,
            int alignment, float topMargin, float bottomMargin, int $changed, q82 $composer, int it) {
        return SettingsCardText_zdFuFoQ$lambda$0(text, font, textSpDefaultTextSize, color, alignment, topMargin,
                bottomMargin, $changed, $composer, it);
    }

    /**
     * List content entry; it runs the item registration for the lazy list.
     */
    public static mtc lambda$made$10(SettingsViewModel viewModel, Function1 onButtonClick, hs4 onToggleSelection,
            r16 $this$LazyColumn) {
        return SettingsScreen_942rkJo$lambda$1$0$0(viewModel, onButtonClick, onToggleSelection, $this$LazyColumn);
    }

    /**
     * Public forwarder to the app version click body.
     */
    public static mtc appVersionClick(Function1 onButtonClick, SettingsViewModelItem.AppVersion appVersionViewModel) {
        return SettingsAppVersion$lambda$1$0(onButtonClick, appVersionViewModel);
    }

    /**
     * Restart entry stored by SettingsButtonGroupCard.
     */
    public static mtc lambda$made$11(SettingsViewModelItem.ButtonGroup buttonGroup, UiConfig defaultUiConfig,
            Function1 onButtonClick, r87 modifier, int $changed, int $default, q82 $composer, int it) {
        return SettingsButtonGroupCard$lambda$1(buttonGroup, defaultUiConfig, onButtonClick, modifier, $changed,
                $default, $composer, it);
    }

    /**
     * Options row content entry for the toggle card.
     */
    public static mtc lambda$made$12(SettingsViewModelItem.Toggle toggle, hs4 onToggleSelection, Context context,
            UiConfig.Font paragraphFont, nhb $this$Row, q82 $composer, int $changed) {
        return SettingsToggleCard$lambda$0$0(toggle, onToggleSelection, context, paragraphFont, $this$Row, $composer,
                $changed);
    }

    /**
     * Public forwarder to the draw body that draws the content and then the gradient.
     */
    public static mtc textGradientDraw(of1 brush, mh2 $this$drawContent) {
        return textGradient$lambda$1$0(brush, $this$drawContent);
    }

    /**
     * Public forwarder to the graphics-layer setup used with text gradients.
     */
    public static mtc textGradientInit(ly4 $this$graphicsLayer) {
        return textGradient$lambda$0($this$graphicsLayer);
    }

    /**
     * Card content entry for SettingsButtonGroupCard.
     */
    public static mtc lambda$made$13(SettingsViewModelItem.ButtonGroup buttonGroup, UiConfig defaultUiConfig,
            UiConfig $uiConfig, Function1 onButtonClick, y02 $this$SettingsCard, q82 $composer, int $changed) {
        return SettingsButtonGroupCard$lambda$0(buttonGroup, defaultUiConfig, $uiConfig, onButtonClick,
                $this$SettingsCard, $composer, $changed);
    }

    /**
     * Attaches a cached draw block through a1c.d. The block is built by
     * settingsBackground$lambda$0, reached via lambda$made$15, and draws the config's stroke ring
     * and fill.
     */
    private static final r87 settingsBackground(r87 $this$settingsBackground,
            SettingsBackgroundConfig backgroundConfig) {
        return a1c.d($this$settingsBackground, cacheScope -> lambda$made$15(backgroundConfig, (ak1) cacheScope));
    }

    /**
     * The stroke width and the corner radius are each capped at half of skb.c of the draw size.
     * The inner rect is the bounds shrunk by the stroke width on every side, and its radius is
     * reduced by the stroke width, floored at 0. Example: 100 by 40 bounds with stroke 2 and
     * radius 8 give an inner rect from (2, 2) to (98, 38) with radius 6.
     */
    private static final uh3 settingsBackground$lambda$0(final SettingsBackgroundConfig $backgroundConfig,
            final ak1 $this$drawWithCache) {
        pq9 bounds = qq9.b(0L, $this$drawWithCache.o.d());
        float strokeWidth = Math.min($backgroundConfig.getStrokeWidth(), skb.c($this$drawWithCache.o.d()) / 2.0F);
        float radius = Math.min($backgroundConfig.getRadius(), skb.c($this$drawWithCache.o.d()) / 2.0F);
        float inset = -strokeWidth;
        float innerLeft;
        float innerTop;
        float innerRight;
        float innerBottom;
        pq9 innerBounds = new pq9(innerLeft = bounds.a - inset, innerTop = bounds.b - inset,
                innerRight = bounds.c + inset, innerBottom = bounds.d + inset);
        float innerRadius = Math.max(0.0F, radius - strokeWidth);
        // Each corner radius packs the same float as x (high 32 bits) and y (low 32 bits), so x
        // and y radii are equal.
        long radiusBits = (long) Float.floatToRawIntBits(radius) << 32
                | Float.floatToRawIntBits(radius) & 0xffffffffL;
        float radiusX = Float.intBitsToFloat((int) (radiusBits >> 32));
        float radiusY = Float.intBitsToFloat((int) (radiusBits & 0xffffffffL));
        float left = bounds.a;
        float top = bounds.b;
        float right = bounds.c;
        float bottom = bounds.d;
        long cornerRadius = (long) Float.floatToRawIntBits(radiusX) << 32
                | Float.floatToRawIntBits(radiusY) & 0xffffffffL;
        j2a outerRect = new j2a(left, top, right, bottom, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        long innerRadiusBits = (long) Float.floatToRawIntBits(innerRadius) << 32
                | Float.floatToRawIntBits(innerRadius) & 0xffffffffL;
        float innerRadiusX = Float.intBitsToFloat((int) (innerRadiusBits >> 32));
        float innerRadiusY = Float.intBitsToFloat((int) (innerRadiusBits & 0xffffffffL));
        long innerRadiusXBits = Float.floatToRawIntBits(innerRadiusX);
        long innerCornerRadius = Float.floatToRawIntBits(innerRadiusY) & 0xffffffffL | innerRadiusXBits << 32;
        j2a innerRect = new j2a(innerLeft, innerTop, innerRight, innerBottom, innerCornerRadius, innerCornerRadius,
                innerCornerRadius, innerCornerRadius);
        pq fillPath = rq.a();
        // With a stroke, the fill covers only the inner rect, so it is not painted under the ring.
        // Without a stroke, it covers the whole outer rect.
        xp8.b(fillPath, strokeWidth > 0.0F ? innerRect : outerRect);
        // Even-odd path of the outer and inner rects leaves only the stroke ring.
        pq strokePath = rq.a();
        strokePath.g(1);
        xp8.b(strokePath, outerRect);
        xp8.b(strokePath, innerRect);
        // The fill gradient spans the same rect the fill covers, and the stroke gradient spans the
        // full bounds.
        of1 fillBrush = toBrush($backgroundConfig.getFill(), !(strokeWidth > 0.0F) ? bounds : innerBounds);
        of1 strokeBrush = toBrush($backgroundConfig.getStroke(), bounds);
        jcb drawBlock = new jcb(strokeWidth, strokePath, strokeBrush, fillPath, fillBrush);
        return $this$drawWithCache.a(new zj1(drawBlock));
    }

    /**
     * The ring path is drawn first, and only when there is a stroke; the fill path is drawn after
     * it. Both use vh3.y with flags 60.
     */
    private static final mtc settingsBackground$lambda$0$2(final float $strokeWidth, final xp8 $wholeRectPath,
            final of1 $wholeRectBrush, final xp8 $smallerRectPath, final of1 $smallerRectBrush,
            final vh3 $this$onDrawWithContent) {
        if ($strokeWidth > 0.0F) {
            vh3.y($this$onDrawWithContent, $wholeRectPath, $wholeRectBrush, 0.0F, null, 60);
        }
        vh3.y($this$onDrawWithContent, $smallerRectPath, $smallerRectBrush, 0.0F, null, 60);
        return mtc.a;
    }

    /**
     * A font sets the size even when it has no typeface. The typeface, when present, becomes the
     * font family. Example: a font with size 16 and no typeface gives the size from dfc.e(16, ...)
     * and no family. With no font, defaultTextSize is used.
     */
    private static final xec settingsTextStyle_wxicG0A(UiConfig.Font font, long defaultTextSize, long textColor,
            int textAlign) {
        long textSize = font != null ? dfc.e(font.getSize(), 4294967296L) : defaultTextSize;
        Typeface typeface;
        of6 fontFamily;
        if (font != null && (typeface = font.getTypeface()) != null) {
            ut platformTypeface = new ut(typeface);
            fontFamily = new of6(platformTypeface);
        } else {
            fontFamily = null;
        }
        uv8 platformStyle = TEXT_VIEW_PLATFORM_STYLE;
        return new xec(textColor, textSize, null, fontFamily, 0L, textAlign, 0L, platformStyle, o86.c, 14122972);
    }

    // Renders the content offscreen so the gradient can be blended onto the drawn text.
    private static final r87 textGradient(r87 $this$textGradient, ResolvedLinearGradient gradient) {
        // No gradient leaves the modifier untouched, so a button without a gradient pays for no
        // extra layer.
        if (gradient == null) {
            return $this$textGradient;
        }
        return a1c.d(hbb.b($this$textGradient, new vcb()), new kc4(gradient, (byte) 1));
    }

    private static final mtc textGradient$lambda$0(ly4 $this$graphicsLayer) {
        ((t0a) $this$graphicsLayer).f(1);
        return mtc.a;
    }

    /**
     * The brush spans the draw size from the origin, so the gradient's start and end fractions map
     * onto the text area.
     */
    private static final uh3 textGradient$lambda$1(ResolvedLinearGradient $gradient, ak1 $this$drawWithCache) {
        of1 brush = toBrush($gradient, qq9.b(0L, $this$drawWithCache.o.d()));
        return $this$drawWithCache.a(new ln5(brush, (byte) 1));
    }

    /**
     * The content is drawn first, and the brush is then drawn over it with argument 5.
     */
    private static final mtc textGradient$lambda$1$0(final of1 $brush, final mh2 $this$drawContent) {
        ((kx5) $this$drawContent).a();
        vh3.w($this$drawContent, $brush, 0L, 0L, 0.0F, null, 5, 62);
        return mtc.a;
    }

    /**
     * Start and end are given as fractions of size: start = (startX * width + left, startY *
     * height + top), and the same for end. Each is packed with x in the high 32 bits and y in the
     * low 32 bits. Example: size from (0, 0) to (200, 100) with start (0, 0.5) and end (1, 0.5)
     * gives a horizontal line from (0, 50) to (200, 50). getLocations() needs at least as many
     * entries as getColors().
     */
    private static final of1 toBrush(ResolvedLinearGradient gradient, pq9 size) {
        int count = gradient.getColors().length;
        bo8[] stops = new bo8[count];
        int locationIndex = 0;
        for (int index = 0; index < count; index++) {
            Float location = gradient.getLocations()[index];
            long colorValue = ez1.b(gradient.getColors()[index]);
            wy1 color = new wy1(colorValue);
            stops[index] = new bo8(location, color);
        }
        float left = size.a;
        float bottom = size.d;
        float right = size.c;
        float top = size.b;
        float startX = gradient.getStartX();
        float width = right - left;
        float startY = gradient.getStartY();
        float height = bottom - top;
        long start = (long) Float.floatToRawIntBits(startX * width + left) << 32
                | Float.floatToRawIntBits(startY * height + top) & 0xffffffffL;
        float endX = gradient.getEndX() * width + left;
        float endY = gradient.getEndY() * height + top;
        long end = (long) Float.floatToRawIntBits(endX) << 32 | Float.floatToRawIntBits(endY) & 0xffffffffL;
        // Colours and locations are copied out of the paired stops into two parallel lists, in the
        // same order.
        ArrayList colors = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            wy1 stopColor = (wy1) stops[index].p;
            long stopColorValue = stopColor.a;
            colors.add(stopColor);
        }
        ArrayList locations = new ArrayList<>(count);
        for (; locationIndex < count; locationIndex++) {
            locations.add(Float.valueOf(((Number) stops[locationIndex].o).floatValue()));
        }
        return new w86(colors, locations, start, end);
    }

    /**
     * Maps alignment to the ints the text styles use: Start is 5, Center is 3 and End is 6. The
     * defaults used elsewhere, 3 for titles and 5 for descriptions, match Center and Start.
     */
    private static final int toTextAlign(TextAlignment alignment) {
        switch (alignment) {
            case Start:
                return 5;
            case Center:
                return 3;
            case End:
                return 6;
            default:
                aw2.a();
                return 0;
        }
    }

    /**
     * Cached-draw entry used by settingsBackground.
     */
    public static uh3 lambda$made$15(SettingsBackgroundConfig $backgroundConfig, ak1 $this$drawWithCache) {
        return settingsBackground$lambda$0($backgroundConfig, $this$drawWithCache);
    }

    /**
     * Restart entry stored by SettingsCard_vz2T9sI.
     */
    public static mtc lambda$made$16(SettingsBackgroundConfig backgroundConfig, r87 modifier, float extraTopPaddingDp,
            float extraBottomPaddingDp, js4 content, int $changed, int $default, q82 $composer, int it) {
        return SettingsCard_vz2T9sI$lambda$1(backgroundConfig, modifier, extraTopPaddingDp, extraBottomPaddingDp,
                content, $changed, $default, $composer, it);
    }
}
