package com.quadavio.anime.mcpe;

/**
 * ADMIN_PANEL_URL is joined directly to relative paths, with no separator added.
 */
public class Config {
    public static final String ADMIN_PANEL_URL = "https://mods-panel.example/admin/"; // Обязательно "/" в конце. Например, admin/ или admin1/
    public static final String TOKEN_APP = "YOUR_TOKEN_APP";
    public static final String PRIVACY_POLICY = "https://mods-panel.example/privacy-policy.html"; // Ссылка на Политику конфиденциальности
}
