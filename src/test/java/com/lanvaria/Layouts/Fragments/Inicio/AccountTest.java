package com.lanvaria.Layouts.Fragments.Inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvaria.AppHarness;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesUser;

import org.junit.Test;

public class AccountTest extends AppHarness {

    @Test
    public void logInPicksCentreAndOpensMainScreen() {
        MainActivity main = signIn();
        assertFalse(new PreferencesUser(context).isUserInvited());
        assertEquals("ana@example.com", new PreferencesUser(context).getEmail());
        assertEquals("1", new PreferencesEstablishment(context).getId());
        assertFalse(main.isFinishing());
    }
}
