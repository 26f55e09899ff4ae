package fr.solrivo.smartguide.widgetcontroller.layout.enumeration;

/**
 * Transition used when a screen or a contained fragment is replaced. SLIDE_RIGHT uses the anim
 * resources enter_fragment, exit_fragment, pop_enter and pop_exit; FADE the animators
 * enter_fade_in and exit_fade_out; FLIP the animators card_flip_right_in and card_flip_right_out;
 * NULL none.
 */
public enum FragmentAnimation {
    SLIDE_RIGHT,
    FADE,
    FLIP,
    NULL
}
