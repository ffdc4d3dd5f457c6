/*
 * Gives typed, ready-made references to the views of the activity_main layout, so callers need no
 * repeated id lookups. Callers either inflate the layout with one of the two inflate methods, both
 * of which end in bind, or pass an already inflated root straight to bind. bind searches below
 * that root for each id in a fixed order. Only when all are found does it call the private
 * constructor, which stores them in public final fields; the root itself is cast to FrameLayout
 * and returned by getRoot. If any id is absent, no binding is produced and a NullPointerException
 * carries that id's resource name.
 */
package de.sn42.printstar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import de.sn42.printstar.ImagePreviewEditorView;
import de.sn42.printstar.LabelEditorView;
import de.sn42.printstar.R;

/**
 * Implements ViewBinding so generic binding code can reach the root through getRoot. Instances
 * come only from bind, since the single constructor is private, which is why the non-null promises
 * on the fields can be kept.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the view it receives. A layout whose top element is
   * another class passes all the id lookups and then fails at that cast with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field, starting with this one, stays non-null for the binding's whole life,
   * because the constructor is reached only after bind has checked that lookup's result against
   * null.
   */
  @NonNull
  public final MaterialButton addLabelCircleButton;

  /**
   * Fields are final and filled once, so they keep pointing at the views found during bind even if
   * views are later removed from or replaced in the tree; nothing re-queries by id.
   */
  @NonNull
  public final MaterialButton addLabelImageButton;

  @NonNull
  public final MaterialButton addLabelLineButton;

  @NonNull
  public final MaterialButton addLabelQrButton;

  @NonNull
  public final MaterialButton addLabelRectangleButton;

  @NonNull
  public final MaterialButton addLabelTextButton;

  /**
   * One of five back buttons, each bound by its own lookup. bind treats none of them as optional,
   * so a layout variant lacking any one of them cannot be bound at all.
   */
  @NonNull
  public final MaterialButton backFromImageButton;

  @NonNull
  public final MaterialButton backFromLabelsButton;

  @NonNull
  public final MaterialButton backFromQrButton;

  @NonNull
  public final MaterialButton backFromSetupButton;

  @NonNull
  public final MaterialButton backFromTextButton;

  @NonNull
  public final MaterialButton clearLogButton;

  @NonNull
  public final MaterialButton connectButton;

  /**
   * A plain TextView field accepts any TextView subclass at runtime, because the lookup in bind
   * only checks that the found view can be assigned to the declared type.
   */
  @NonNull
  public final TextView csvColumnsHintText;

  /**
   * Framework Spinner. This class sets no adapter, selection or listener on it; it only hands out
   * the reference, so selection state lives entirely in the widget.
   */
  @NonNull
  public final Spinner csvDelimiterSpinner;

  /**
   * Material SwitchMaterial. Its checked state belongs to the widget; the binding neither reads
   * nor stores it, so reading the field always gives the live state.
   */
  @NonNull
  public final SwitchMaterial csvHeadersSwitch;

  @NonNull
  public final Spinner csvPreviewRowSpinner;

  @NonNull
  public final TextView csvPreviewTitleText;

  @NonNull
  public final SwitchMaterial csvQuotesSwitch;

  /**
   * Bound as a LinearLayout, not a list view, so anything shown inside is a child view rather than
   * an adapter item. The binding holds only the container itself.
   */
  @NonNull
  public final LinearLayout csvRowsContainer;

  @NonNull
  public final TextView csvRowsTitleText;

  /**
   * One of several status TextViews, next to homeStatusText, imageStatusText and statusText. Each
   * is a distinct field from a distinct lookup, and writing to one leaves the others unchanged.
   */
  @NonNull
  public final TextView csvStatusText;

  @NonNull
  public final MaterialButton deleteLabelButton;

  /**
   * The only ListView bound here. Its adapter and item click handling are not touched by this
   * class.
   */
  @NonNull
  public final ListView deviceList;

  /**
   * Bound next to connectButton but independent of it. The binding sets no enabled state, so both
   * start exactly as the layout declares them.
   */
  @NonNull
  public final MaterialButton disconnectButton;

  /**
   * Like the other MaterialButton fields, it is typed to the Material class, so Material-specific
   * methods are available without a cast.
   */
  @NonNull
  public final MaterialButton duplicateElementButton;

  /**
   * Bound as a TextView, not an ImageView, and so are the other home icon fields. Its declared
   * type therefore exposes TextView methods, not ImageView ones.
   */
  @NonNull
  public final TextView homeImageIcon;

  @NonNull
  public final TextView homeLabelsIcon;

  @NonNull
  public final TextView homeQrIcon;

  /**
   * One of six screen containers typed as the androidx NestedScrollView; the log area, by
   * contrast, is bound as a framework ScrollView.
   */
  @NonNull
  public final NestedScrollView homeScreen;

  @NonNull
  public final TextView homeStatusText;

  @NonNull
  public final TextView homeTextIcon;

  /**
   * Framework SeekBar. Range and progress come from the layout or from callers, and the binding
   * keeps no copy of the value. The matching value text is a separate lookup, and no link between
   * the two is made here.
   */
  @NonNull
  public final SeekBar imageDensitySeekBar;

  @NonNull
  public final TextView imageDensityValueText;

  /**
   * labelImageDitherSwitch is a second, separate dither switch; this class never synchronises the
   * two.
   */
  @NonNull
  public final SwitchMaterial imageDitherSwitch;

  /**
   * Typed with the app's own ImagePreviewEditorView class, so bind's assignment throws
   * ClassCastException if the view under this id belongs to a different class.
   */
  @NonNull
  public final ImagePreviewEditorView imageEditorView;

  @NonNull
  public final SeekBar imageLengthSeekBar;

  @NonNull
  public final TextView imageLengthValueText;

  @NonNull
  public final NestedScrollView imageScreen;

  @NonNull
  public final TextView imageStatusText;

  /**
   * Also an app-defined view class. The binding only hands out the reference and calls none of its
   * methods.
   */
  @NonNull
  public final LabelEditorView labelEditorView;

  /**
   * Imported from android.widget, so this is the framework GridLayout and not the androidx one;
   * children placed in it follow the framework class's layout rules.
   */
  @NonNull
  public final GridLayout labelGalleryContainer;

  /**
   * Bound as one LinearLayout. The binding records no relation between this group and the label
   * image widgets, which are bound as separate fields.
   */
  @NonNull
  public final LinearLayout labelImageControlsGroup;

  /**
   * Distinct from imageDensitySeekBar, which sits under a different id. Each holds its own
   * progress and can be read independently.
   */
  @NonNull
  public final SeekBar labelImageDensitySeekBar;

  @NonNull
  public final TextView labelImageDensityValueText;

  @NonNull
  public final SwitchMaterial labelImageDitherSwitch;

  @NonNull
  public final TextView labelImageNameText;

  @NonNull
  public final SeekBar labelImageRotationSeekBar;

  @NonNull
  public final TextView labelImageRotationValueText;

  @NonNull
  public final SeekBar labelImageZoomSeekBar;

  @NonNull
  public final TextView labelImageZoomValueText;

  /**
   * The binding holds the TextInputEditText itself and binds no surrounding TextInputLayout, so
   * hint or error display on a wrapper is not reachable through this class.
   */
  @NonNull
  public final TextInputEditText labelNameInput;

  @NonNull
  public final TextInputEditText labelQrContentInput;

  /**
   * Bound only as a container. Changing its visibility affects the drawing of its children in the
   * tree, but any child references held by this binding stay valid whatever the visibility.
   */
  @NonNull
  public final LinearLayout labelQrControlsGroup;

  @NonNull
  public final SeekBar labelQrRotationSeekBar;

  @NonNull
  public final TextView labelQrRotationValueText;

  @NonNull
  public final TextView labelSetupSummaryText;

  @NonNull
  public final LinearLayout labelShapeControlsGroup;

  @NonNull
  public final SeekBar labelShapeFillBrightnessSeekBar;

  @NonNull
  public final TextView labelShapeFillBrightnessValueText;

  @NonNull
  public final SwitchMaterial labelShapeFillSwitch;

  @NonNull
  public final SeekBar labelShapeRotationSeekBar;

  @NonNull
  public final TextView labelShapeRotationValueText;

  @NonNull
  public final SeekBar labelShapeStrokeBrightnessSeekBar;

  @NonNull
  public final TextView labelShapeStrokeBrightnessValueText;

  @NonNull
  public final Spinner labelShapeStrokeStyleSpinner;

  @NonNull
  public final SeekBar labelShapeStrokeWidthSeekBar;

  @NonNull
  public final TextView labelShapeStrokeWidthValueText;

  @NonNull
  public final Spinner labelShapeTypeSpinner;

  @NonNull
  public final SeekBar labelTextBrightnessSeekBar;

  @NonNull
  public final TextView labelTextBrightnessValueText;

  @NonNull
  public final TextInputEditText labelTextContentInput;

  @NonNull
  public final LinearLayout labelTextControlsGroup;

  @NonNull
  public final Spinner labelTextFontSpinner;

  @NonNull
  public final SeekBar labelTextRotationSeekBar;

  @NonNull
  public final TextView labelTextRotationValueText;

  @NonNull
  public final SeekBar labelTextSizeSeekBar;

  @NonNull
  public final TextView labelTextSizeValueText;

  /**
   * One of three LinearLayout tab views bound next to labelsTabLayout. Nothing in this class ties
   * a tab of that TabLayout to one of these views.
   */
  @NonNull
  public final LinearLayout labelsEditorTabView;

  @NonNull
  public final LinearLayout labelsGalleryTabView;

  @NonNull
  public final NestedScrollView labelsScreen;

  @NonNull
  public final LinearLayout labelsSeriesTabView;

  /**
   * Material TabLayout. Its tabs and selection listener are not configured by the binding.
   */
  @NonNull
  public final TabLayout labelsTabLayout;

  @NonNull
  public final MaterialButton loadCsvButton;

  /**
   * A framework ScrollView, unlike the NestedScrollView screens. Scroll position is not managed
   * here, so scrolling to new log output needs calls on this field.
   */
  @NonNull
  public final ScrollView logScrollView;

  @NonNull
  public final TextView logText;

  @NonNull
  public final MaterialButton newLabelButton;

  @NonNull
  public final TextView noSelectionHintText;

  /**
   * Named like a button but bound as a LinearLayout. Click handling works through View methods,
   * but MaterialButton methods are not available on this field's type.
   */
  @NonNull
  public final LinearLayout openHeaderSetupButton;

  /**
   * One of four open-module fields typed as MaterialCardView. Code that treats it as a
   * MaterialButton fails to compile because of the declared type.
   */
  @NonNull
  public final MaterialCardView openImageModuleButton;

  /**
   * Unlike the header setup entry above, this one is a real MaterialButton.
   */
  @NonNull
  public final MaterialButton openLabelSetupButton;

  @NonNull
  public final MaterialCardView openLabelsModuleButton;

  @NonNull
  public final MaterialCardView openQrModuleButton;

  @NonNull
  public final MaterialCardView openTextModuleButton;

  /**
   * First of nine print buttons, each a MaterialButton found by its own id. Apart from their
   * names, nothing here relates them to one another.
   */
  @NonNull
  public final MaterialButton printCameraButton;

  @NonNull
  public final MaterialButton printCurrentLabelButton;

  @NonNull
  public final MaterialButton printGalleryButton;

  @NonNull
  public final MaterialButton printImageButton;

  @NonNull
  public final MaterialButton printPatternButton;

  @NonNull
  public final MaterialButton printQrButton;

  @NonNull
  public final MaterialButton printSelectedCsvRowsButton;

  @NonNull
  public final MaterialButton printSerialButton;

  @NonNull
  public final MaterialButton printTextButton;

  @NonNull
  public final TextView printerModelHintText;

  @NonNull
  public final Spinner printerModelSpinner;

  /**
   * Distinct from labelQrContentInput. Text entered in one does not reach the other through
   * anything in this class.
   */
  @NonNull
  public final TextInputEditText qrInput;

  /**
   * The only ImageView field. The binding sets no bitmap or drawable on it, so it shows whatever
   * the layout or later calls give it.
   */
  @NonNull
  public final ImageView qrPreviewImage;

  @NonNull
  public final NestedScrollView qrScreen;

  @NonNull
  public final SeekBar qrSizeSeekBar;

  @NonNull
  public final TextView qrSizeValueText;

  @NonNull
  public final MaterialButton removeElementButton;

  @NonNull
  public final MaterialButton replaceLabelImageButton;

  @NonNull
  public final MaterialButton resetImageFrameButton;

  @NonNull
  public final MaterialButton saveLabelButton;

  @NonNull
  public final MaterialButton scanButton;

  @NonNull
  public final MaterialButton selectAllCsvRowsButton;

  @NonNull
  public final TextView selectedDeviceDetailsText;

  @NonNull
  public final TextView selectedElementTitleText;

  /**
   * Typed as TextInputEditText, and the binding does no parsing, so any count it holds is still
   * text when read from this field.
   */
  @NonNull
  public final TextInputEditText serialCountInput;

  @NonNull
  public final NestedScrollView setupScreen;

  /**
   * Separate from homeStatusText and imageStatusText. Each is its own lookup, and the binding
   * copies no text between them.
   */
  @NonNull
  public final TextView statusText;

  @NonNull
  public final Spinner textFontSpinner;

  /**
   * Another text entry alongside labelTextContentInput and labelNameInput. Each is its own
   * TextInputEditText with its own content.
   */
  @NonNull
  public final TextInputEditText textInput;

  @NonNull
  public final NestedScrollView textScreen;

  /**
   * Fields, constructor parameters and lookups in bind all follow the id names in character-code
   * order, so capitals sort before lower case and textSizeSeekBar and textSizeValueText come last.
   */
  @NonNull
  public final SeekBar textSizeSeekBar;

  @NonNull
  public final TextView textSizeValueText;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton addLabelCircleButton, @NonNull MaterialButton addLabelImageButton,
      @NonNull MaterialButton addLabelLineButton, @NonNull MaterialButton addLabelQrButton,
      @NonNull MaterialButton addLabelRectangleButton, @NonNull MaterialButton addLabelTextButton,
      @NonNull MaterialButton backFromImageButton, @NonNull MaterialButton backFromLabelsButton,
      @NonNull MaterialButton backFromQrButton, @NonNull MaterialButton backFromSetupButton,
      @NonNull MaterialButton backFromTextButton, @NonNull MaterialButton clearLogButton,
      @NonNull MaterialButton connectButton, @NonNull TextView csvColumnsHintText,
      @NonNull Spinner csvDelimiterSpinner, @NonNull SwitchMaterial csvHeadersSwitch,
      @NonNull Spinner csvPreviewRowSpinner, @NonNull TextView csvPreviewTitleText,
      @NonNull SwitchMaterial csvQuotesSwitch, @NonNull LinearLayout csvRowsContainer,
      @NonNull TextView csvRowsTitleText, @NonNull TextView csvStatusText,
      @NonNull MaterialButton deleteLabelButton, @NonNull ListView deviceList,
      @NonNull MaterialButton disconnectButton, @NonNull MaterialButton duplicateElementButton,
      @NonNull TextView homeImageIcon, @NonNull TextView homeLabelsIcon,
      @NonNull TextView homeQrIcon, @NonNull NestedScrollView homeScreen,
      @NonNull TextView homeStatusText, @NonNull TextView homeTextIcon,
      @NonNull SeekBar imageDensitySeekBar, @NonNull TextView imageDensityValueText,
      @NonNull SwitchMaterial imageDitherSwitch, @NonNull ImagePreviewEditorView imageEditorView,
      @NonNull SeekBar imageLengthSeekBar, @NonNull TextView imageLengthValueText,
      @NonNull NestedScrollView imageScreen, @NonNull TextView imageStatusText,
      @NonNull LabelEditorView labelEditorView, @NonNull GridLayout labelGalleryContainer,
      @NonNull LinearLayout labelImageControlsGroup, @NonNull SeekBar labelImageDensitySeekBar,
      @NonNull TextView labelImageDensityValueText, @NonNull SwitchMaterial labelImageDitherSwitch,
      @NonNull TextView labelImageNameText, @NonNull SeekBar labelImageRotationSeekBar,
      @NonNull TextView labelImageRotationValueText, @NonNull SeekBar labelImageZoomSeekBar,
      @NonNull TextView labelImageZoomValueText, @NonNull TextInputEditText labelNameInput,
      @NonNull TextInputEditText labelQrContentInput, @NonNull LinearLayout labelQrControlsGroup,
      @NonNull SeekBar labelQrRotationSeekBar, @NonNull TextView labelQrRotationValueText,
      @NonNull TextView labelSetupSummaryText, @NonNull LinearLayout labelShapeControlsGroup,
      @NonNull SeekBar labelShapeFillBrightnessSeekBar,
      @NonNull TextView labelShapeFillBrightnessValueText,
      @NonNull SwitchMaterial labelShapeFillSwitch, @NonNull SeekBar labelShapeRotationSeekBar,
      @NonNull TextView labelShapeRotationValueText,
      @NonNull SeekBar labelShapeStrokeBrightnessSeekBar,
      @NonNull TextView labelShapeStrokeBrightnessValueText,
      @NonNull Spinner labelShapeStrokeStyleSpinner,
      @NonNull SeekBar labelShapeStrokeWidthSeekBar,
      @NonNull TextView labelShapeStrokeWidthValueText, @NonNull Spinner labelShapeTypeSpinner,
      @NonNull SeekBar labelTextBrightnessSeekBar, @NonNull TextView labelTextBrightnessValueText,
      @NonNull TextInputEditText labelTextContentInput, @NonNull LinearLayout labelTextControlsGroup,
      @NonNull Spinner labelTextFontSpinner, @NonNull SeekBar labelTextRotationSeekBar,
      @NonNull TextView labelTextRotationValueText, @NonNull SeekBar labelTextSizeSeekBar,
      @NonNull TextView labelTextSizeValueText, @NonNull LinearLayout labelsEditorTabView,
      @NonNull LinearLayout labelsGalleryTabView, @NonNull NestedScrollView labelsScreen,
      @NonNull LinearLayout labelsSeriesTabView, @NonNull TabLayout labelsTabLayout,
      @NonNull MaterialButton loadCsvButton, @NonNull ScrollView logScrollView,
      @NonNull TextView logText, @NonNull MaterialButton newLabelButton,
      @NonNull TextView noSelectionHintText, @NonNull LinearLayout openHeaderSetupButton,
      @NonNull MaterialCardView openImageModuleButton, @NonNull MaterialButton openLabelSetupButton,
      @NonNull MaterialCardView openLabelsModuleButton,
      @NonNull MaterialCardView openQrModuleButton, @NonNull MaterialCardView openTextModuleButton,
      @NonNull MaterialButton printCameraButton, @NonNull MaterialButton printCurrentLabelButton,
      @NonNull MaterialButton printGalleryButton, @NonNull MaterialButton printImageButton,
      @NonNull MaterialButton printPatternButton, @NonNull MaterialButton printQrButton,
      @NonNull MaterialButton printSelectedCsvRowsButton,
      @NonNull MaterialButton printSerialButton, @NonNull MaterialButton printTextButton,
      @NonNull TextView printerModelHintText, @NonNull Spinner printerModelSpinner,
      @NonNull TextInputEditText qrInput, @NonNull ImageView qrPreviewImage,
      @NonNull NestedScrollView qrScreen, @NonNull SeekBar qrSizeSeekBar,
      @NonNull TextView qrSizeValueText, @NonNull MaterialButton removeElementButton,
      @NonNull MaterialButton replaceLabelImageButton,
      @NonNull MaterialButton resetImageFrameButton, @NonNull MaterialButton saveLabelButton,
      @NonNull MaterialButton scanButton, @NonNull MaterialButton selectAllCsvRowsButton,
      @NonNull TextView selectedDeviceDetailsText, @NonNull TextView selectedElementTitleText,
      @NonNull TextInputEditText serialCountInput, @NonNull NestedScrollView setupScreen,
      @NonNull TextView statusText, @NonNull Spinner textFontSpinner,
      @NonNull TextInputEditText textInput, @NonNull NestedScrollView textScreen,
      @NonNull SeekBar textSizeSeekBar, @NonNull TextView textSizeValueText) {
    // The root is stored apart from the children. It was passed into bind rather than looked up by
    // id, so it is the one reference that did not go through a null check.
    this.rootView = rootView;
    this.addLabelCircleButton = addLabelCircleButton;
    this.addLabelImageButton = addLabelImageButton;
    this.addLabelLineButton = addLabelLineButton;
    this.addLabelQrButton = addLabelQrButton;
    this.addLabelRectangleButton = addLabelRectangleButton;
    this.addLabelTextButton = addLabelTextButton;
    this.backFromImageButton = backFromImageButton;
    this.backFromLabelsButton = backFromLabelsButton;
    this.backFromQrButton = backFromQrButton;
    this.backFromSetupButton = backFromSetupButton;
    this.backFromTextButton = backFromTextButton;
    this.clearLogButton = clearLogButton;
    this.connectButton = connectButton;
    this.csvColumnsHintText = csvColumnsHintText;
    this.csvDelimiterSpinner = csvDelimiterSpinner;
    this.csvHeadersSwitch = csvHeadersSwitch;
    this.csvPreviewRowSpinner = csvPreviewRowSpinner;
    this.csvPreviewTitleText = csvPreviewTitleText;
    this.csvQuotesSwitch = csvQuotesSwitch;
    this.csvRowsContainer = csvRowsContainer;
    this.csvRowsTitleText = csvRowsTitleText;
    this.csvStatusText = csvStatusText;
    this.deleteLabelButton = deleteLabelButton;
    this.deviceList = deviceList;
    this.disconnectButton = disconnectButton;
    this.duplicateElementButton = duplicateElementButton;
    this.homeImageIcon = homeImageIcon;
    this.homeLabelsIcon = homeLabelsIcon;
    this.homeQrIcon = homeQrIcon;
    this.homeScreen = homeScreen;
    this.homeStatusText = homeStatusText;
    this.homeTextIcon = homeTextIcon;
    this.imageDensitySeekBar = imageDensitySeekBar;
    this.imageDensityValueText = imageDensityValueText;
    this.imageDitherSwitch = imageDitherSwitch;
    this.imageEditorView = imageEditorView;
    this.imageLengthSeekBar = imageLengthSeekBar;
    this.imageLengthValueText = imageLengthValueText;
    this.imageScreen = imageScreen;
    this.imageStatusText = imageStatusText;
    this.labelEditorView = labelEditorView;
    this.labelGalleryContainer = labelGalleryContainer;
    this.labelImageControlsGroup = labelImageControlsGroup;
    this.labelImageDensitySeekBar = labelImageDensitySeekBar;
    this.labelImageDensityValueText = labelImageDensityValueText;
    this.labelImageDitherSwitch = labelImageDitherSwitch;
    this.labelImageNameText = labelImageNameText;
    this.labelImageRotationSeekBar = labelImageRotationSeekBar;
    this.labelImageRotationValueText = labelImageRotationValueText;
    this.labelImageZoomSeekBar = labelImageZoomSeekBar;
    this.labelImageZoomValueText = labelImageZoomValueText;
    this.labelNameInput = labelNameInput;
    this.labelQrContentInput = labelQrContentInput;
    this.labelQrControlsGroup = labelQrControlsGroup;
    this.labelQrRotationSeekBar = labelQrRotationSeekBar;
    this.labelQrRotationValueText = labelQrRotationValueText;
    this.labelSetupSummaryText = labelSetupSummaryText;
    this.labelShapeControlsGroup = labelShapeControlsGroup;
    this.labelShapeFillBrightnessSeekBar = labelShapeFillBrightnessSeekBar;
    this.labelShapeFillBrightnessValueText = labelShapeFillBrightnessValueText;
    this.labelShapeFillSwitch = labelShapeFillSwitch;
    this.labelShapeRotationSeekBar = labelShapeRotationSeekBar;
    this.labelShapeRotationValueText = labelShapeRotationValueText;
    this.labelShapeStrokeBrightnessSeekBar = labelShapeStrokeBrightnessSeekBar;
    this.labelShapeStrokeBrightnessValueText = labelShapeStrokeBrightnessValueText;
    this.labelShapeStrokeStyleSpinner = labelShapeStrokeStyleSpinner;
    this.labelShapeStrokeWidthSeekBar = labelShapeStrokeWidthSeekBar;
    this.labelShapeStrokeWidthValueText = labelShapeStrokeWidthValueText;
    this.labelShapeTypeSpinner = labelShapeTypeSpinner;
    this.labelTextBrightnessSeekBar = labelTextBrightnessSeekBar;
    this.labelTextBrightnessValueText = labelTextBrightnessValueText;
    this.labelTextContentInput = labelTextContentInput;
    this.labelTextControlsGroup = labelTextControlsGroup;
    this.labelTextFontSpinner = labelTextFontSpinner;
    this.labelTextRotationSeekBar = labelTextRotationSeekBar;
    this.labelTextRotationValueText = labelTextRotationValueText;
    this.labelTextSizeSeekBar = labelTextSizeSeekBar;
    this.labelTextSizeValueText = labelTextSizeValueText;
    this.labelsEditorTabView = labelsEditorTabView;
    this.labelsGalleryTabView = labelsGalleryTabView;
    this.labelsScreen = labelsScreen;
    this.labelsSeriesTabView = labelsSeriesTabView;
    this.labelsTabLayout = labelsTabLayout;
    this.loadCsvButton = loadCsvButton;
    this.logScrollView = logScrollView;
    this.logText = logText;
    this.newLabelButton = newLabelButton;
    this.noSelectionHintText = noSelectionHintText;
    this.openHeaderSetupButton = openHeaderSetupButton;
    this.openImageModuleButton = openImageModuleButton;
    this.openLabelSetupButton = openLabelSetupButton;
    this.openLabelsModuleButton = openLabelsModuleButton;
    this.openQrModuleButton = openQrModuleButton;
    this.openTextModuleButton = openTextModuleButton;
    this.printCameraButton = printCameraButton;
    this.printCurrentLabelButton = printCurrentLabelButton;
    this.printGalleryButton = printGalleryButton;
    this.printImageButton = printImageButton;
    this.printPatternButton = printPatternButton;
    this.printQrButton = printQrButton;
    this.printSelectedCsvRowsButton = printSelectedCsvRowsButton;
    this.printSerialButton = printSerialButton;
    this.printTextButton = printTextButton;
    this.printerModelHintText = printerModelHintText;
    this.printerModelSpinner = printerModelSpinner;
    this.qrInput = qrInput;
    this.qrPreviewImage = qrPreviewImage;
    this.qrScreen = qrScreen;
    this.qrSizeSeekBar = qrSizeSeekBar;
    this.qrSizeValueText = qrSizeValueText;
    this.removeElementButton = removeElementButton;
    this.replaceLabelImageButton = replaceLabelImageButton;
    this.resetImageFrameButton = resetImageFrameButton;
    this.saveLabelButton = saveLabelButton;
    this.scanButton = scanButton;
    this.selectAllCsvRowsButton = selectAllCsvRowsButton;
    this.selectedDeviceDetailsText = selectedDeviceDetailsText;
    this.selectedElementTitleText = selectedElementTitleText;
    this.serialCountInput = serialCountInput;
    this.setupScreen = setupScreen;
    this.statusText = statusText;
    this.textFontSpinner = textFontSpinner;
    this.textInput = textInput;
    this.textScreen = textScreen;
    this.textSizeSeekBar = textSizeSeekBar;
    this.textSizeValueText = textSizeValueText;
  }

  /**
   * Returns the same FrameLayout on every call. It narrows the View type declared by ViewBinding,
   * so callers can use FrameLayout methods without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the three-argument form with no parent and no attaching. The returned root has no
   * parent until a caller places it, for example by passing getRoot to setContentView.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, supplies the root's layout parameters during inflation, and attachToParent
   * decides whether the root is then added to it. attachToParent true with a null parent throws
   * NullPointerException before any view is bound.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater returns the parent instead of
    // the inflated view, and bind would then receive the parent rather than the layout's own root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand after inflation keeps root as the inflated view while still honouring
    // attachToParent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach. If an id is missing, the exception is thrown with the root
    // possibly already added to parent, and that addView is not undone.
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere. rootView must be the layout's own FrameLayout root, not a
   * descendant, because the lookups search below it and the final cast is applied to it directly.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up every required view in turn; the first missing one aborts with its id.
    int id;
    // The labeled block gives one exit for every failed lookup. Each break jumps past the block
    // while id still holds the value set just before that lookup. The end of the block can never
    // be reached by falling through, because it finishes with a return.
    missingId: {
      // id is assigned before each lookup, not after, so the error path can name the view that was
      // not found. Moving a lookup above its id assignment would report the previous id instead.
      id = R.id.addLabelCircleButton;
      // findChildViewById searches the views below rootView. Its generic result is assigned
      // straight to the declared type, so a view of another class under this id throws
      // ClassCastException here instead of being reported as missing.
      MaterialButton addLabelCircleButton = ViewBindings.findChildViewById(rootView, id);
      // Null means no view below rootView carries this id. If rootView has no descendants at all,
      // this first check fails, and the message ends in id/addLabelCircleButton.
      if (addLabelCircleButton == null) {
        break missingId;
      }

      id = R.id.addLabelImageButton;
      MaterialButton addLabelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (addLabelImageButton == null) {
        break missingId;
      }

      id = R.id.addLabelLineButton;
      MaterialButton addLabelLineButton = ViewBindings.findChildViewById(rootView, id);
      if (addLabelLineButton == null) {
        break missingId;
      }

      id = R.id.addLabelQrButton;
      MaterialButton addLabelQrButton = ViewBindings.findChildViewById(rootView, id);
      if (addLabelQrButton == null) {
        break missingId;
      }

      id = R.id.addLabelRectangleButton;
      MaterialButton addLabelRectangleButton = ViewBindings.findChildViewById(rootView, id);
      if (addLabelRectangleButton == null) {
        break missingId;
      }

      id = R.id.addLabelTextButton;
      MaterialButton addLabelTextButton = ViewBindings.findChildViewById(rootView, id);
      if (addLabelTextButton == null) {
        break missingId;
      }

      id = R.id.backFromImageButton;
      MaterialButton backFromImageButton = ViewBindings.findChildViewById(rootView, id);
      if (backFromImageButton == null) {
        break missingId;
      }

      id = R.id.backFromLabelsButton;
      MaterialButton backFromLabelsButton = ViewBindings.findChildViewById(rootView, id);
      if (backFromLabelsButton == null) {
        break missingId;
      }

      id = R.id.backFromQrButton;
      MaterialButton backFromQrButton = ViewBindings.findChildViewById(rootView, id);
      if (backFromQrButton == null) {
        break missingId;
      }

      id = R.id.backFromSetupButton;
      MaterialButton backFromSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (backFromSetupButton == null) {
        break missingId;
      }

      id = R.id.backFromTextButton;
      MaterialButton backFromTextButton = ViewBindings.findChildViewById(rootView, id);
      if (backFromTextButton == null) {
        break missingId;
      }

      id = R.id.clearLogButton;
      MaterialButton clearLogButton = ViewBindings.findChildViewById(rootView, id);
      if (clearLogButton == null) {
        break missingId;
      }

      id = R.id.connectButton;
      MaterialButton connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.csvColumnsHintText;
      TextView csvColumnsHintText = ViewBindings.findChildViewById(rootView, id);
      if (csvColumnsHintText == null) {
        break missingId;
      }

      id = R.id.csvDelimiterSpinner;
      Spinner csvDelimiterSpinner = ViewBindings.findChildViewById(rootView, id);
      if (csvDelimiterSpinner == null) {
        break missingId;
      }

      id = R.id.csvHeadersSwitch;
      SwitchMaterial csvHeadersSwitch = ViewBindings.findChildViewById(rootView, id);
      if (csvHeadersSwitch == null) {
        break missingId;
      }

      id = R.id.csvPreviewRowSpinner;
      Spinner csvPreviewRowSpinner = ViewBindings.findChildViewById(rootView, id);
      if (csvPreviewRowSpinner == null) {
        break missingId;
      }

      id = R.id.csvPreviewTitleText;
      TextView csvPreviewTitleText = ViewBindings.findChildViewById(rootView, id);
      if (csvPreviewTitleText == null) {
        break missingId;
      }

      id = R.id.csvQuotesSwitch;
      SwitchMaterial csvQuotesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (csvQuotesSwitch == null) {
        break missingId;
      }

      id = R.id.csvRowsContainer;
      LinearLayout csvRowsContainer = ViewBindings.findChildViewById(rootView, id);
      if (csvRowsContainer == null) {
        break missingId;
      }

      id = R.id.csvRowsTitleText;
      TextView csvRowsTitleText = ViewBindings.findChildViewById(rootView, id);
      if (csvRowsTitleText == null) {
        break missingId;
      }

      // Because lookups run in name order, a layout missing both csvStatusText and
      // deleteLabelButton is reported as missing csvStatusText, the earlier of the two.
      id = R.id.csvStatusText;
      TextView csvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (csvStatusText == null) {
        break missingId;
      }

      id = R.id.deleteLabelButton;
      MaterialButton deleteLabelButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLabelButton == null) {
        break missingId;
      }

      id = R.id.deviceList;
      ListView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.disconnectButton;
      MaterialButton disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.duplicateElementButton;
      MaterialButton duplicateElementButton = ViewBindings.findChildViewById(rootView, id);
      if (duplicateElementButton == null) {
        break missingId;
      }

      id = R.id.homeImageIcon;
      TextView homeImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeImageIcon == null) {
        break missingId;
      }

      id = R.id.homeLabelsIcon;
      TextView homeLabelsIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeLabelsIcon == null) {
        break missingId;
      }

      id = R.id.homeQrIcon;
      TextView homeQrIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeQrIcon == null) {
        break missingId;
      }

      // A screen container is looked up like any other view, and the search does not stop at it,
      // so views inside homeScreen and views outside it are both found from the same root.
      id = R.id.homeScreen;
      NestedScrollView homeScreen = ViewBindings.findChildViewById(rootView, id);
      if (homeScreen == null) {
        break missingId;
      }

      id = R.id.homeStatusText;
      TextView homeStatusText = ViewBindings.findChildViewById(rootView, id);
      if (homeStatusText == null) {
        break missingId;
      }

      id = R.id.homeTextIcon;
      TextView homeTextIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeTextIcon == null) {
        break missingId;
      }

      id = R.id.imageDensitySeekBar;
      SeekBar imageDensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (imageDensitySeekBar == null) {
        break missingId;
      }

      id = R.id.imageDensityValueText;
      TextView imageDensityValueText = ViewBindings.findChildViewById(rootView, id);
      if (imageDensityValueText == null) {
        break missingId;
      }

      id = R.id.imageDitherSwitch;
      SwitchMaterial imageDitherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (imageDitherSwitch == null) {
        break missingId;
      }

      // The custom view's own constructor already ran during inflation; this step only finds it
      // and checks its class by assignment.
      id = R.id.imageEditorView;
      ImagePreviewEditorView imageEditorView = ViewBindings.findChildViewById(rootView, id);
      if (imageEditorView == null) {
        break missingId;
      }

      id = R.id.imageLengthSeekBar;
      SeekBar imageLengthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (imageLengthSeekBar == null) {
        break missingId;
      }

      id = R.id.imageLengthValueText;
      TextView imageLengthValueText = ViewBindings.findChildViewById(rootView, id);
      if (imageLengthValueText == null) {
        break missingId;
      }

      id = R.id.imageScreen;
      NestedScrollView imageScreen = ViewBindings.findChildViewById(rootView, id);
      if (imageScreen == null) {
        break missingId;
      }

      id = R.id.imageStatusText;
      TextView imageStatusText = ViewBindings.findChildViewById(rootView, id);
      if (imageStatusText == null) {
        break missingId;
      }

      id = R.id.labelEditorView;
      LabelEditorView labelEditorView = ViewBindings.findChildViewById(rootView, id);
      if (labelEditorView == null) {
        break missingId;
      }

      // The assignment checks against android.widget.GridLayout, so an androidx GridLayout under
      // this id would throw ClassCastException, because that class does not extend the framework
      // one.
      id = R.id.labelGalleryContainer;
      GridLayout labelGalleryContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelGalleryContainer == null) {
        break missingId;
      }

      id = R.id.labelImageControlsGroup;
      LinearLayout labelImageControlsGroup = ViewBindings.findChildViewById(rootView, id);
      if (labelImageControlsGroup == null) {
        break missingId;
      }

      id = R.id.labelImageDensitySeekBar;
      SeekBar labelImageDensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelImageDensitySeekBar == null) {
        break missingId;
      }

      id = R.id.labelImageDensityValueText;
      TextView labelImageDensityValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelImageDensityValueText == null) {
        break missingId;
      }

      id = R.id.labelImageDitherSwitch;
      SwitchMaterial labelImageDitherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (labelImageDitherSwitch == null) {
        break missingId;
      }

      id = R.id.labelImageNameText;
      TextView labelImageNameText = ViewBindings.findChildViewById(rootView, id);
      if (labelImageNameText == null) {
        break missingId;
      }

      id = R.id.labelImageRotationSeekBar;
      SeekBar labelImageRotationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelImageRotationSeekBar == null) {
        break missingId;
      }

      id = R.id.labelImageRotationValueText;
      TextView labelImageRotationValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelImageRotationValueText == null) {
        break missingId;
      }

      id = R.id.labelImageZoomSeekBar;
      SeekBar labelImageZoomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelImageZoomSeekBar == null) {
        break missingId;
      }

      id = R.id.labelImageZoomValueText;
      TextView labelImageZoomValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelImageZoomValueText == null) {
        break missingId;
      }

      id = R.id.labelNameInput;
      TextInputEditText labelNameInput = ViewBindings.findChildViewById(rootView, id);
      if (labelNameInput == null) {
        break missingId;
      }

      id = R.id.labelQrContentInput;
      TextInputEditText labelQrContentInput = ViewBindings.findChildViewById(rootView, id);
      if (labelQrContentInput == null) {
        break missingId;
      }

      id = R.id.labelQrControlsGroup;
      LinearLayout labelQrControlsGroup = ViewBindings.findChildViewById(rootView, id);
      if (labelQrControlsGroup == null) {
        break missingId;
      }

      id = R.id.labelQrRotationSeekBar;
      SeekBar labelQrRotationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelQrRotationSeekBar == null) {
        break missingId;
      }

      id = R.id.labelQrRotationValueText;
      TextView labelQrRotationValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelQrRotationValueText == null) {
        break missingId;
      }

      id = R.id.labelSetupSummaryText;
      TextView labelSetupSummaryText = ViewBindings.findChildViewById(rootView, id);
      if (labelSetupSummaryText == null) {
        break missingId;
      }

      id = R.id.labelShapeControlsGroup;
      LinearLayout labelShapeControlsGroup = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeControlsGroup == null) {
        break missingId;
      }

      id = R.id.labelShapeFillBrightnessSeekBar;
      SeekBar labelShapeFillBrightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeFillBrightnessSeekBar == null) {
        break missingId;
      }

      id = R.id.labelShapeFillBrightnessValueText;
      TextView labelShapeFillBrightnessValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeFillBrightnessValueText == null) {
        break missingId;
      }

      id = R.id.labelShapeFillSwitch;
      SwitchMaterial labelShapeFillSwitch = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeFillSwitch == null) {
        break missingId;
      }

      id = R.id.labelShapeRotationSeekBar;
      SeekBar labelShapeRotationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeRotationSeekBar == null) {
        break missingId;
      }

      id = R.id.labelShapeRotationValueText;
      TextView labelShapeRotationValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeRotationValueText == null) {
        break missingId;
      }

      id = R.id.labelShapeStrokeBrightnessSeekBar;
      SeekBar labelShapeStrokeBrightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeStrokeBrightnessSeekBar == null) {
        break missingId;
      }

      id = R.id.labelShapeStrokeBrightnessValueText;
      TextView labelShapeStrokeBrightnessValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeStrokeBrightnessValueText == null) {
        break missingId;
      }

      id = R.id.labelShapeStrokeStyleSpinner;
      Spinner labelShapeStrokeStyleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeStrokeStyleSpinner == null) {
        break missingId;
      }

      id = R.id.labelShapeStrokeWidthSeekBar;
      SeekBar labelShapeStrokeWidthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeStrokeWidthSeekBar == null) {
        break missingId;
      }

      id = R.id.labelShapeStrokeWidthValueText;
      TextView labelShapeStrokeWidthValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeStrokeWidthValueText == null) {
        break missingId;
      }

      id = R.id.labelShapeTypeSpinner;
      Spinner labelShapeTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (labelShapeTypeSpinner == null) {
        break missingId;
      }

      id = R.id.labelTextBrightnessSeekBar;
      SeekBar labelTextBrightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelTextBrightnessSeekBar == null) {
        break missingId;
      }

      id = R.id.labelTextBrightnessValueText;
      TextView labelTextBrightnessValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelTextBrightnessValueText == null) {
        break missingId;
      }

      id = R.id.labelTextContentInput;
      TextInputEditText labelTextContentInput = ViewBindings.findChildViewById(rootView, id);
      if (labelTextContentInput == null) {
        break missingId;
      }

      id = R.id.labelTextControlsGroup;
      LinearLayout labelTextControlsGroup = ViewBindings.findChildViewById(rootView, id);
      if (labelTextControlsGroup == null) {
        break missingId;
      }

      id = R.id.labelTextFontSpinner;
      Spinner labelTextFontSpinner = ViewBindings.findChildViewById(rootView, id);
      if (labelTextFontSpinner == null) {
        break missingId;
      }

      id = R.id.labelTextRotationSeekBar;
      SeekBar labelTextRotationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelTextRotationSeekBar == null) {
        break missingId;
      }

      id = R.id.labelTextRotationValueText;
      TextView labelTextRotationValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelTextRotationValueText == null) {
        break missingId;
      }

      id = R.id.labelTextSizeSeekBar;
      SeekBar labelTextSizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (labelTextSizeSeekBar == null) {
        break missingId;
      }

      id = R.id.labelTextSizeValueText;
      TextView labelTextSizeValueText = ViewBindings.findChildViewById(rootView, id);
      if (labelTextSizeValueText == null) {
        break missingId;
      }

      // This lookup comes after labelTextSizeValueText because the capital T in labelText sorts
      // before the lowercase s in labels. The order only decides which missing id is reported
      // first.
      id = R.id.labelsEditorTabView;
      LinearLayout labelsEditorTabView = ViewBindings.findChildViewById(rootView, id);
      if (labelsEditorTabView == null) {
        break missingId;
      }

      id = R.id.labelsGalleryTabView;
      LinearLayout labelsGalleryTabView = ViewBindings.findChildViewById(rootView, id);
      if (labelsGalleryTabView == null) {
        break missingId;
      }

      // labelsScreen falls between labelsGalleryTabView and labelsSeriesTabView: G sorts before S,
      // and after the shared labelsS, c sorts before e.
      id = R.id.labelsScreen;
      NestedScrollView labelsScreen = ViewBindings.findChildViewById(rootView, id);
      if (labelsScreen == null) {
        break missingId;
      }

      id = R.id.labelsSeriesTabView;
      LinearLayout labelsSeriesTabView = ViewBindings.findChildViewById(rootView, id);
      if (labelsSeriesTabView == null) {
        break missingId;
      }

      id = R.id.labelsTabLayout;
      TabLayout labelsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (labelsTabLayout == null) {
        break missingId;
      }

      id = R.id.loadCsvButton;
      MaterialButton loadCsvButton = ViewBindings.findChildViewById(rootView, id);
      if (loadCsvButton == null) {
        break missingId;
      }

      // The check is against the framework ScrollView. A NestedScrollView under this id would fail
      // the assignment, since that androidx class extends FrameLayout rather than ScrollView.
      id = R.id.logScrollView;
      ScrollView logScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logScrollView == null) {
        break missingId;
      }

      id = R.id.logText;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.newLabelButton;
      MaterialButton newLabelButton = ViewBindings.findChildViewById(rootView, id);
      if (newLabelButton == null) {
        break missingId;
      }

      id = R.id.noSelectionHintText;
      TextView noSelectionHintText = ViewBindings.findChildViewById(rootView, id);
      if (noSelectionHintText == null) {
        break missingId;
      }

      // Passes only if the view is a LinearLayout or a subclass of it. Turning this element into a
      // MaterialButton in the layout would throw ClassCastException here until the field type
      // changes too.
      id = R.id.openHeaderSetupButton;
      LinearLayout openHeaderSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (openHeaderSetupButton == null) {
        break missingId;
      }

      // MaterialCardView itself extends FrameLayout, so a plain FrameLayout with this id would
      // still fail this assignment.
      id = R.id.openImageModuleButton;
      MaterialCardView openImageModuleButton = ViewBindings.findChildViewById(rootView, id);
      if (openImageModuleButton == null) {
        break missingId;
      }

      id = R.id.openLabelSetupButton;
      MaterialButton openLabelSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (openLabelSetupButton == null) {
        break missingId;
      }

      id = R.id.openLabelsModuleButton;
      MaterialCardView openLabelsModuleButton = ViewBindings.findChildViewById(rootView, id);
      if (openLabelsModuleButton == null) {
        break missingId;
      }

      id = R.id.openQrModuleButton;
      MaterialCardView openQrModuleButton = ViewBindings.findChildViewById(rootView, id);
      if (openQrModuleButton == null) {
        break missingId;
      }

      id = R.id.openTextModuleButton;
      MaterialCardView openTextModuleButton = ViewBindings.findChildViewById(rootView, id);
      if (openTextModuleButton == null) {
        break missingId;
      }

      id = R.id.printCameraButton;
      MaterialButton printCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (printCameraButton == null) {
        break missingId;
      }

      id = R.id.printCurrentLabelButton;
      MaterialButton printCurrentLabelButton = ViewBindings.findChildViewById(rootView, id);
      if (printCurrentLabelButton == null) {
        break missingId;
      }

      id = R.id.printGalleryButton;
      MaterialButton printGalleryButton = ViewBindings.findChildViewById(rootView, id);
      if (printGalleryButton == null) {
        break missingId;
      }

      id = R.id.printImageButton;
      MaterialButton printImageButton = ViewBindings.findChildViewById(rootView, id);
      if (printImageButton == null) {
        break missingId;
      }

      id = R.id.printPatternButton;
      MaterialButton printPatternButton = ViewBindings.findChildViewById(rootView, id);
      if (printPatternButton == null) {
        break missingId;
      }

      id = R.id.printQrButton;
      MaterialButton printQrButton = ViewBindings.findChildViewById(rootView, id);
      if (printQrButton == null) {
        break missingId;
      }

      id = R.id.printSelectedCsvRowsButton;
      MaterialButton printSelectedCsvRowsButton = ViewBindings.findChildViewById(rootView, id);
      if (printSelectedCsvRowsButton == null) {
        break missingId;
      }

      id = R.id.printSerialButton;
      MaterialButton printSerialButton = ViewBindings.findChildViewById(rootView, id);
      if (printSerialButton == null) {
        break missingId;
      }

      id = R.id.printTextButton;
      MaterialButton printTextButton = ViewBindings.findChildViewById(rootView, id);
      if (printTextButton == null) {
        break missingId;
      }

      id = R.id.printerModelHintText;
      TextView printerModelHintText = ViewBindings.findChildViewById(rootView, id);
      if (printerModelHintText == null) {
        break missingId;
      }

      id = R.id.printerModelSpinner;
      Spinner printerModelSpinner = ViewBindings.findChildViewById(rootView, id);
      if (printerModelSpinner == null) {
        break missingId;
      }

      id = R.id.qrInput;
      TextInputEditText qrInput = ViewBindings.findChildViewById(rootView, id);
      if (qrInput == null) {
        break missingId;
      }

      // Any ImageView subclass, including ones an inflater may substitute for ImageView, passes
      // this check.
      id = R.id.qrPreviewImage;
      ImageView qrPreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (qrPreviewImage == null) {
        break missingId;
      }

      id = R.id.qrScreen;
      NestedScrollView qrScreen = ViewBindings.findChildViewById(rootView, id);
      if (qrScreen == null) {
        break missingId;
      }

      id = R.id.qrSizeSeekBar;
      SeekBar qrSizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (qrSizeSeekBar == null) {
        break missingId;
      }

      id = R.id.qrSizeValueText;
      TextView qrSizeValueText = ViewBindings.findChildViewById(rootView, id);
      if (qrSizeValueText == null) {
        break missingId;
      }

      id = R.id.removeElementButton;
      MaterialButton removeElementButton = ViewBindings.findChildViewById(rootView, id);
      if (removeElementButton == null) {
        break missingId;
      }

      id = R.id.replaceLabelImageButton;
      MaterialButton replaceLabelImageButton = ViewBindings.findChildViewById(rootView, id);
      if (replaceLabelImageButton == null) {
        break missingId;
      }

      id = R.id.resetImageFrameButton;
      MaterialButton resetImageFrameButton = ViewBindings.findChildViewById(rootView, id);
      if (resetImageFrameButton == null) {
        break missingId;
      }

      id = R.id.saveLabelButton;
      MaterialButton saveLabelButton = ViewBindings.findChildViewById(rootView, id);
      if (saveLabelButton == null) {
        break missingId;
      }

      id = R.id.scanButton;
      MaterialButton scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.selectAllCsvRowsButton;
      MaterialButton selectAllCsvRowsButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllCsvRowsButton == null) {
        break missingId;
      }

      id = R.id.selectedDeviceDetailsText;
      TextView selectedDeviceDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (selectedDeviceDetailsText == null) {
        break missingId;
      }

      id = R.id.selectedElementTitleText;
      TextView selectedElementTitleText = ViewBindings.findChildViewById(rootView, id);
      if (selectedElementTitleText == null) {
        break missingId;
      }

      id = R.id.serialCountInput;
      TextInputEditText serialCountInput = ViewBindings.findChildViewById(rootView, id);
      if (serialCountInput == null) {
        break missingId;
      }

      // A missing setupScreen is reported only if every id that sorts earlier was found, since the
      // earlier checks break out first.
      id = R.id.setupScreen;
      NestedScrollView setupScreen = ViewBindings.findChildViewById(rootView, id);
      if (setupScreen == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.textFontSpinner;
      Spinner textFontSpinner = ViewBindings.findChildViewById(rootView, id);
      if (textFontSpinner == null) {
        break missingId;
      }

      id = R.id.textInput;
      TextInputEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.textScreen;
      NestedScrollView textScreen = ViewBindings.findChildViewById(rootView, id);
      if (textScreen == null) {
        break missingId;
      }

      id = R.id.textSizeSeekBar;
      SeekBar textSizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (textSizeSeekBar == null) {
        break missingId;
      }

      // Last lookup. Passing this check is the only way to reach the return below.
      id = R.id.textSizeValueText;
      TextView textSizeValueText = ViewBindings.findChildViewById(rootView, id);
      if (textSizeValueText == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens here, after all children were found, so a
      // wrong root type shows up as ClassCastException and not as a missing-view error.
      return new ActivityMainBinding((FrameLayout) rootView, addLabelCircleButton,
          addLabelImageButton, addLabelLineButton, addLabelQrButton, addLabelRectangleButton,
          addLabelTextButton, backFromImageButton, backFromLabelsButton, backFromQrButton,
          backFromSetupButton, backFromTextButton, clearLogButton, connectButton,
          csvColumnsHintText, csvDelimiterSpinner, csvHeadersSwitch, csvPreviewRowSpinner,
          csvPreviewTitleText, csvQuotesSwitch, csvRowsContainer, csvRowsTitleText, csvStatusText,
          deleteLabelButton, deviceList, disconnectButton, duplicateElementButton, homeImageIcon,
          homeLabelsIcon, homeQrIcon, homeScreen, homeStatusText, homeTextIcon, imageDensitySeekBar,
          imageDensityValueText, imageDitherSwitch, imageEditorView, imageLengthSeekBar,
          imageLengthValueText, imageScreen, imageStatusText, labelEditorView, labelGalleryContainer,
          labelImageControlsGroup, labelImageDensitySeekBar, labelImageDensityValueText,
          labelImageDitherSwitch, labelImageNameText, labelImageRotationSeekBar,
          labelImageRotationValueText, labelImageZoomSeekBar, labelImageZoomValueText,
          labelNameInput, labelQrContentInput, labelQrControlsGroup, labelQrRotationSeekBar,
          labelQrRotationValueText, labelSetupSummaryText, labelShapeControlsGroup,
          labelShapeFillBrightnessSeekBar, labelShapeFillBrightnessValueText, labelShapeFillSwitch,
          labelShapeRotationSeekBar, labelShapeRotationValueText, labelShapeStrokeBrightnessSeekBar,
          labelShapeStrokeBrightnessValueText, labelShapeStrokeStyleSpinner,
          labelShapeStrokeWidthSeekBar, labelShapeStrokeWidthValueText, labelShapeTypeSpinner,
          labelTextBrightnessSeekBar, labelTextBrightnessValueText, labelTextContentInput,
          labelTextControlsGroup, labelTextFontSpinner, labelTextRotationSeekBar,
          labelTextRotationValueText, labelTextSizeSeekBar, labelTextSizeValueText,
          labelsEditorTabView, labelsGalleryTabView, labelsScreen, labelsSeriesTabView,
          labelsTabLayout, loadCsvButton, logScrollView, logText, newLabelButton,
          noSelectionHintText, openHeaderSetupButton, openImageModuleButton, openLabelSetupButton,
          openLabelsModuleButton, openQrModuleButton, openTextModuleButton, printCameraButton,
          printCurrentLabelButton, printGalleryButton, printImageButton, printPatternButton,
          printQrButton, printSelectedCsvRowsButton, printSerialButton, printTextButton,
          printerModelHintText, printerModelSpinner, qrInput, qrPreviewImage, qrScreen,
          qrSizeSeekBar, qrSizeValueText, removeElementButton, replaceLabelImageButton,
          resetImageFrameButton, saveLabelButton, scanButton, selectAllCsvRowsButton,
          selectedDeviceDetailsText, selectedElementTitleText, serialCountInput, setupScreen,
          statusText, textFontSpinner, textInput, textScreen, textSizeSeekBar, textSizeValueText);
    }
    // getResourceName turns the numeric id into its package:type/entry form. A missing logText,
    // for example, is reported with a name ending in id/logText.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return honest. A caller that catches
    // this gets the message but no partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
