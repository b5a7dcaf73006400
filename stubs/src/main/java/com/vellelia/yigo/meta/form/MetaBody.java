package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.form.component.MetaComponent;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the top components of a form's body.
 */
public class MetaBody extends ArrayList<MetaComponent> {
}
