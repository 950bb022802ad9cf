/*
 * Holds the upgrade answer in public fields that callers read directly; Gson leaves an absent flag
 * false and an absent text null.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

/**
 * Respuesta de "upgrade.admin". Con force la actualización es obligatoria (title y explanation
 * llenan la pantalla); si no, se ofrece con message. url lleva a la nueva versión.
 */
public class NeedUpgrade implements Serializable {

    public boolean upgrade;
    public boolean force;
    public String title;
    public String explanation;
    public String message;
    public String url;
}
