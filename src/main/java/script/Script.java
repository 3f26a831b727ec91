/*
 * Holds a script read from XML by the Simple framework. Its root element holds any mix of step
 * elements, each element name choosing the ScriptObject class it becomes, and the steps are kept
 * in document order in one list. Two optional boolean attributes are stored with them. After
 * loading, setup() makes one pass over the list and links each conditional step that tests a
 * dialog answer or a purchase to the nearest earlier question or purchase step.
 */
package script;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import script.objects.ActivateCheckpointSO;
import script.objects.AddHUDLayoutSO;
import script.objects.BreakpointSO;
import script.objects.BuyIAPConditionSO;
import script.objects.BuyIAPSO;
import script.objects.CameraCalmSO;
import script.objects.CameraFreezeSO;
import script.objects.CameraHitSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;
import script.objects.ChangeSectorSO;
import script.objects.ConditionalSO;
import script.objects.ControlSO;
import script.objects.ControlTipSO;
import script.objects.DialogQuestionConditionSO;
import script.objects.DialogQuestionSO;
import script.objects.DialogSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;
import script.objects.EndDialogSO;
import script.objects.FFToBreakpointSO;
import script.objects.FadeSO;
import script.objects.FinishScriptSO;
import script.objects.HideSO;
import script.objects.HighlightSO;
import script.objects.LabelSO;
import script.objects.MoveSO;
import script.objects.MovementTypeSO;
import script.objects.PlayAnimationSO;
import script.objects.PlayMusicSO;
import script.objects.PlaySoundSO;
import script.objects.PositionSO;
import script.objects.RemoveSO;
import script.objects.SaveSO;
import script.objects.SetLetterboxSO;
import script.objects.SetZSO;
import script.objects.ShowMarkSO;
import script.objects.SleepSO;
import script.objects.SleepUntilPositionSO;
import script.objects.SpawnBoomerangItemSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnCoffeeItemSO;
import script.objects.SpawnDumberSO;
import script.objects.SpawnDumberShieldSO;
import script.objects.SpawnDummySO;
import script.objects.SpawnDummyShieldSO;
import script.objects.SpawnItemSO;
import script.objects.SpawnParticleSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;
import script.objects.SpeechBubbleSO;

/**
 * Binds this class to a root element named script; XML names are case-sensitive.
 */
@Root(name = "script")
public class Script {

    /**
     * The union lets one list hold many element kinds: each entry maps an element name to the
     * class created for it. inline = true means the step elements sit directly under script, with
     * no wrapping list element. An element name missing from this table maps to no step.
     */
    @ElementListUnion({
        // Names match exactly, so FFToBreakpoint must keep its capitals, while every other entry
        // starts lowercase.
        @ElementList(entry = "disableControls", inline = true, type = DisableControlsSO.class),
        @ElementList(entry = "enableControls", inline = true, type = EnableControlsSO.class),
        @ElementList(entry = "sleep", inline = true, type = SleepSO.class),
        @ElementList(entry = "fade", inline = true, type = FadeSO.class),
        @ElementList(entry = "playAnimation", inline = true, type = PlayAnimationSO.class),
        @ElementList(entry = "setLetterbox", inline = true, type = SetLetterboxSO.class),
        @ElementList(entry = "move", inline = true, type = MoveSO.class),
        @ElementList(entry = "movementType", inline = true, type = MovementTypeSO.class),
        @ElementList(entry = "control", inline = true, type = ControlSO.class),
        @ElementList(entry = "cameraPosition", inline = true, type = CameraPositionSO.class),
        @ElementList(entry = "cameraZoom", inline = true, type = CameraZoomSO.class),
        @ElementList(entry = "cameraFreeze", inline = true, type = CameraFreezeSO.class),
        @ElementList(entry = "highlight", inline = true, type = HighlightSO.class),
        @ElementList(entry = "sleepUntilPosition", inline = true, type = SleepUntilPositionSO.class),
        @ElementList(entry = "spawnWorm", inline = true, type = SpawnWormSO.class),
        @ElementList(entry = "spawnWisp", inline = true, type = SpawnWispSO.class),
        @ElementList(entry = "position", inline = true, type = PositionSO.class),
        @ElementList(entry = "hide", inline = true, type = HideSO.class),
        @ElementList(entry = "changeSector", inline = true, type = ChangeSectorSO.class),
        @ElementList(entry = "spawnParticle", inline = true, type = SpawnParticleSO.class),
        @ElementList(entry = "cameraShake", inline = true, type = CameraShakeSO.class),
        @ElementList(entry = "cameraCalm", inline = true, type = CameraCalmSO.class),
        @ElementList(entry = "cameraHit", inline = true, type = CameraHitSO.class),
        @ElementList(entry = "showMark", inline = true, type = ShowMarkSO.class),
        @ElementList(entry = "controlTip", inline = true, type = ControlTipSO.class),
        @ElementList(entry = "label", inline = true, type = LabelSO.class),
        @ElementList(entry = "speechBubble", inline = true, type = SpeechBubbleSO.class),
        @ElementList(entry = "spawnDummy", inline = true, type = SpawnDummySO.class),
        @ElementList(entry = "setZ", inline = true, type = SetZSO.class),
        @ElementList(entry = "spawnBoomerang", inline = true, type = SpawnBoomerangSO.class),
        @ElementList(entry = "spawnBoomerangItem", inline = true, type = SpawnBoomerangItemSO.class),
        @ElementList(entry = "spawnCoffeeItem", inline = true, type = SpawnCoffeeItemSO.class),
        @ElementList(entry = "playMusic", inline = true, type = PlayMusicSO.class),
        @ElementList(entry = "FFToBreakpoint", inline = true, type = FFToBreakpointSO.class),
        @ElementList(entry = "breakpoint", inline = true, type = BreakpointSO.class),
        @ElementList(entry = "addHUDLayout", inline = true, type = AddHUDLayoutSO.class),
        @ElementList(entry = "dialog", inline = true, type = DialogSO.class),
        @ElementList(entry = "dialogQuestion", inline = true, type = DialogQuestionSO.class),
        @ElementList(entry = "endDialog", inline = true, type = EndDialogSO.class),
        @ElementList(entry = "conditional", inline = true, type = ConditionalSO.class),
        @ElementList(entry = "spawnDummyShield", inline = true, type = SpawnDummyShieldSO.class),
        @ElementList(entry = "remove", inline = true, type = RemoveSO.class),
        @ElementList(entry = "spawnDumberShield", inline = true, type = SpawnDumberShieldSO.class),
        @ElementList(entry = "spawnDumber", inline = true, type = SpawnDumberSO.class),
        @ElementList(entry = "activateCheckpoint", inline = true, type = ActivateCheckpointSO.class),
        @ElementList(entry = "spawnItem", inline = true, type = SpawnItemSO.class),
        @ElementList(entry = "playSound", inline = true, type = PlaySoundSO.class),
        @ElementList(entry = "buyIAP", inline = true, type = BuyIAPSO.class),
        @ElementList(entry = "finishScript", inline = true, type = FinishScriptSO.class),
        @ElementList(entry = "save", inline = true, type = SaveSO.class),
    })
    List<ScriptObject> list = new ArrayList<ScriptObject>();
    /**
     * Optional and boxed: when the attribute is absent the value is null, not false, so readers
     * must test for null.
     */
    @Attribute(required = false)
    final Boolean saveAtEnd;
    /**
     * Same null rule as saveAtEnd when the attribute is left out.
     */
    @Attribute(required = false)
    final Boolean onlyOnce;

    /**
     * Simple builds the object through this constructor so the final fields can be set. Each
     * parameter's annotation names the field or attribute it fills, which is why the whole union
     * is repeated here. Keep both tables identical: adding a step type means editing both.
     */
    public Script(@ElementListUnion({
        // Example: a sleep element becomes a SleepSO through the sleep entry, and a dialog element
        // becomes a DialogSO.
        @ElementList(entry = "disableControls", inline = true, type = DisableControlsSO.class),
        @ElementList(entry = "enableControls", inline = true, type = EnableControlsSO.class),
        @ElementList(entry = "sleep", inline = true, type = SleepSO.class),
        @ElementList(entry = "fade", inline = true, type = FadeSO.class),
        @ElementList(entry = "playAnimation", inline = true, type = PlayAnimationSO.class),
        @ElementList(entry = "setLetterbox", inline = true, type = SetLetterboxSO.class),
        @ElementList(entry = "move", inline = true, type = MoveSO.class),
        @ElementList(entry = "movementType", inline = true, type = MovementTypeSO.class),
        @ElementList(entry = "control", inline = true, type = ControlSO.class),
        @ElementList(entry = "cameraPosition", inline = true, type = CameraPositionSO.class),
        @ElementList(entry = "cameraZoom", inline = true, type = CameraZoomSO.class),
        @ElementList(entry = "cameraFreeze", inline = true, type = CameraFreezeSO.class),
        @ElementList(entry = "highlight", inline = true, type = HighlightSO.class),
        @ElementList(entry = "sleepUntilPosition", inline = true, type = SleepUntilPositionSO.class),
        @ElementList(entry = "spawnWorm", inline = true, type = SpawnWormSO.class),
        @ElementList(entry = "spawnWisp", inline = true, type = SpawnWispSO.class),
        @ElementList(entry = "position", inline = true, type = PositionSO.class),
        @ElementList(entry = "hide", inline = true, type = HideSO.class),
        @ElementList(entry = "changeSector", inline = true, type = ChangeSectorSO.class),
        @ElementList(entry = "spawnParticle", inline = true, type = SpawnParticleSO.class),
        @ElementList(entry = "cameraShake", inline = true, type = CameraShakeSO.class),
        @ElementList(entry = "cameraCalm", inline = true, type = CameraCalmSO.class),
        @ElementList(entry = "cameraHit", inline = true, type = CameraHitSO.class),
        @ElementList(entry = "showMark", inline = true, type = ShowMarkSO.class),
        @ElementList(entry = "controlTip", inline = true, type = ControlTipSO.class),
        @ElementList(entry = "label", inline = true, type = LabelSO.class),
        @ElementList(entry = "speechBubble", inline = true, type = SpeechBubbleSO.class),
        @ElementList(entry = "spawnDummy", inline = true, type = SpawnDummySO.class),
        @ElementList(entry = "setZ", inline = true, type = SetZSO.class),
        @ElementList(entry = "spawnBoomerang", inline = true, type = SpawnBoomerangSO.class),
        @ElementList(entry = "spawnBoomerangItem", inline = true, type = SpawnBoomerangItemSO.class),
        @ElementList(entry = "spawnCoffeeItem", inline = true, type = SpawnCoffeeItemSO.class),
        @ElementList(entry = "playMusic", inline = true, type = PlayMusicSO.class),
        @ElementList(entry = "FFToBreakpoint", inline = true, type = FFToBreakpointSO.class),
        @ElementList(entry = "breakpoint", inline = true, type = BreakpointSO.class),
        @ElementList(entry = "addHUDLayout", inline = true, type = AddHUDLayoutSO.class),
        @ElementList(entry = "dialog", inline = true, type = DialogSO.class),
        @ElementList(entry = "dialogQuestion", inline = true, type = DialogQuestionSO.class),
        @ElementList(entry = "endDialog", inline = true, type = EndDialogSO.class),
        @ElementList(entry = "conditional", inline = true, type = ConditionalSO.class),
        @ElementList(entry = "spawnDummyShield", inline = true, type = SpawnDummyShieldSO.class),
        @ElementList(entry = "remove", inline = true, type = RemoveSO.class),
        @ElementList(entry = "spawnDumberShield", inline = true, type = SpawnDumberShieldSO.class),
        @ElementList(entry = "spawnDumber", inline = true, type = SpawnDumberSO.class),
        @ElementList(entry = "activateCheckpoint", inline = true, type = ActivateCheckpointSO.class),
        @ElementList(entry = "spawnItem", inline = true, type = SpawnItemSO.class),
        @ElementList(entry = "playSound", inline = true, type = PlaySoundSO.class),
        @ElementList(entry = "buyIAP", inline = true, type = BuyIAPSO.class),
        @ElementList(entry = "finishScript", inline = true, type = FinishScriptSO.class),
        @ElementList(entry = "save", inline = true, type = SaveSO.class),
    }) List<ScriptObject> so, @Attribute(name = "saveAtEnd", required = false) Boolean saveAtEnd, @Attribute(name = "onlyOnce", required = false) Boolean onlyOnce) {
        // Copies the parsed steps into the field's own ArrayList and keeps their document order.
        list.addAll(so);
        // Stored as given, so either attribute may be null.
        this.saveAtEnd = saveAtEnd;
        this.onlyOnce = onlyOnce;
    }

    /**
     * Call after loading and before the steps run. Running it again assigns the same links, so
     * repeats change nothing. Only top-level list entries are visited; steps held inside other
     * objects are not scanned.
     */
    public void setup() {
        // Latest question and purchase steps seen so far in the pass. The two trackers are
        // independent, so a question does not clear the last purchase.
        DialogQuestionSO lastDQSO = null;
        BuyIAPSO lastBISO = null;

        // Example order: question A, conditional c1, question B, conditional c2, conditional c3.
        // With question conditions, c1 links to A, and both c2 and c3 link to B.
        for (ScriptObject so : list) {

            // Conditionals only read the trackers and never update them, so several conditionals
            // in a row all share the same earlier question.
            if (so instanceof ConditionalSO) {
                final ConditionalSO cso = (ConditionalSO) so;

                // A question condition with no earlier question in the list keeps whatever
                // reference it was loaded with.
                if (cso.condition instanceof DialogQuestionConditionSO) {
                    if (lastDQSO != null) {
                        ((DialogQuestionConditionSO) cso.condition).question = lastDQSO;
                    }
                } else if (cso.condition instanceof BuyIAPConditionSO) {

                    // Purchase conditions get the latest earlier purchase offer; any other
                    // condition type is left untouched.
                    if (lastBISO != null) {
                        ((BuyIAPConditionSO) cso.condition).iapOffer = lastBISO;
                    }
                }

            } else if (so instanceof DialogQuestionSO) {
                // Links only point backward, so a question placed after a conditional never
                // reaches it.
                lastDQSO = (DialogQuestionSO) so;
            } else if (so instanceof BuyIAPSO) {
                // Remembered for every later purchase condition until another purchase step
                // replaces it.
                lastBISO = (BuyIAPSO) so;
            }
        }
    }
}
