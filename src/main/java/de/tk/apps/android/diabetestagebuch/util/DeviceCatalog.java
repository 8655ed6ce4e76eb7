/*
 * Holds a fixed catalog of three meter models, each with drawable ids, a name, an optional link
 * and German feature, highlight and specification texts. The static block fills in each model and
 * then registers it. Registering appends the model to the ordered devices list and indexes it by
 * its string id in devicesById. Callers can read a model through either collection, and the list
 * order is the registration order.
 */
package de.tk.apps.android.diabetestagebuch.util;

import de.tk.apps.android.diabetestagebuch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceCatalog {

    /**
     * Plain holder with public mutable fields. Its constructor is package-private and sets only
     * id, so every other field stays null or 0 until the static block assigns it.
     */
    public static final class DeviceModel {
        public String id;
        public int thumbResId;
        public int imageResId;
        public String name;
        public String url;
        public ArrayList<String> features;
        public ArrayList<String> highlights;
        public LinkedHashMap<String, String> specs;

        /* package */ DeviceModel(final String pDeviceId) {
            id = pDeviceId;
        }
    }

    /**
     * The ids are the strings 1, 2 and 3. register keys devicesById by them, so a repeated id
     * would replace the earlier map entry while the list kept both models.
     */
    private static final DeviceModel beurerGl50Evo = new DeviceModel("1");
    private static final DeviceModel avivaConnect = new DeviceModel("2");
    private static final DeviceModel avivaConnectGuide = new DeviceModel("3");
    /**
     * Both collections are declared before the static block, so they exist when register runs.
     * Java runs static initializers in text order, and moving these declarations below the block
     * would leave them null at that point.
     */
    public static final ArrayList<DeviceModel> devices = new ArrayList<>();
    public static Map<String, DeviceCatalog.DeviceModel> devicesById = new HashMap<>();

    static {
        //init devices
        beurerGl50Evo.name = "Beurer GL 50 evo";
        beurerGl50Evo.thumbResId = R.drawable.gl_50_evo_thumb;
        beurerGl50Evo.imageResId = R.drawable.gl_50_evo;
        beurerGl50Evo.url = "http://www.beurer-medical.de/medical/landingpage/gl50.php";

        // Each model gets a new list. The model keeps the reference and not a copy, so clearing
        // and reusing one list would change the lists already given to earlier models.
        ArrayList<String> features = new ArrayList<>();
        features.add("3-in-1 Kompaktgerät: Messgerät, Stechhilfe und Plug in USB in Einem");
        features.add("Klartext-Display mit selbsterklärender Benutzerführung");
        features.add("Erhältlich in mg/dL oder mmol/L");
        beurerGl50Evo.features = features;

        ArrayList<String> highlights = new ArrayList<>();
        highlights.add("Leicht ablesbares Klartext-Display mit selbsterklärender Benutzerführung");
        highlights.add("Messwertmarkierung und Anzeige von Unter- und Überzuckerung");
        highlights.add("Alarm- und Timerfunktion");
        highlights.add("Im Gerät integrierte Stechhilfe mit einstellbarer Stechhilfe");
        highlights.add("Ketonwarnung / Hämatokritkorrektur");
        highlights.add("Aufladbarer Akku");
        highlights.add("Extra breite Teststreifen");
        beurerGl50Evo.highlights = highlights;

        // LinkedHashMap keeps insertion order, so the specification rows come out in the order
        // they are put here.
        LinkedHashMap<String, String> specs = new LinkedHashMap<>();
        specs.put("Übertragungsform:", "Bluetooth, USB, NFC");
        specs.put("Blutzuckermesseinheit:", "mg/dL oder mmol/L");
        specs.put("Erforderliche Blutmenge:", "0,6 Mikroliter");
        specs.put("Messdauer:", "ca. 5 Sekunden");
        specs.put("Messwert-Speicherplätze:", "480 mit Datum und Uhrzeit");
        specs.put("Messbereich:", "20-630 mg/dL bzw. 1,1-35 mmol/L");
        specs.put("Blutzucker-Durchschnittswertberechnung:", "für 7, 14, 30 oder 90 Tage");
        specs.put("Sicherheitsabschaltautomatik:", "ja");
        specs.put("Batterien:", "2 x Lithiumbatterien CR2032, aufladbar per USB");
        specs.put("Display:", "LCD-Display");
        // The line break inside the value splits size and weight over two lines wherever the text
        // is shown as it is.
        specs.put("Größe und Gewicht:", "123 × 29 × 16 mm (L/B/H)\n36 g (inkl. Akku)");
        specs.put("Blutzucker-Teststreifen:", "beurer-Teststreifen (464.15) - GL 44/50/50 evo");
        beurerGl50Evo.specs = specs;

        register(beurerGl50Evo);

        avivaConnect.name = "Roche Accu-Chek Aviva Connect";
        avivaConnect.thumbResId = R.drawable.aviva_connect_thumb;
        avivaConnect.imageResId = R.drawable.aviva_connect;
        // This model has no link, so any code reading url must handle null for it.
        avivaConnect.url = null;

        features = new ArrayList<>();
        features.add("150 Sicherheitschecks vor und während jeder Blutzuckermessung");
        features.add("Helles, hintergrundbeleuchtetes Display mit Volltext");
        features.add("Erhältlich in mg/dL oder mmol/L");
        avivaConnect.features = features;

        highlights = new ArrayList<>();
        highlights.add("Direkte Übertragung der Blutzuckerwerte auf das Smartphone via Bluetooth Low Energy");
        highlights.add("Individuelle Zielbereiche, Markierungen und Durchschnitte möglich");
        highlights.add("Anzeige des letzten Blutzuckerwerts");
        highlights.add("Erkennt Einflüsse von z.B. Luftfeuchtigkeit und Temperatur");
        highlights.add("Individualisierbar durch Hüllen in verschiedenen Farben ");
        avivaConnect.highlights = highlights;

        // A new map is created for the same reason as the new lists: the previous model keeps its
        // own specs.
        specs = new LinkedHashMap<>();
        specs.put("Übertragungsform:", "Bluetooth, Micro USB");
        specs.put("Blutzuckermesseinheit:", "mg/dL oder mmol/L");
        specs.put("Erforderliche Blutmenge:", "0,6 Mikroliter");
        specs.put("Messdauer:", "ca. 5 Sekunden");
        specs.put("Messwert-Speicherplätze:", "750 Blutzuckermesswerte, 30 Messwerte von Funktionskontrollen mit Datum und Uhrzeit");
        specs.put("Messbereich:", "10-600 mg/dL bzw. 0,6-33,3 mmol/L");
        specs.put("Blutzucker-Durchschnittswertberechnung:", "für 7, 14, 30 oder 90 Tage");
        specs.put("Sicherheitsabschaltautomatik:", "Nach 90 Sekunden");
        specs.put("Batterien:", "2 x 3-Volt-Lithium-Batterien CR2032");
        specs.put("Display:", "LCD-Display");
        specs.put("Größe und Gewicht:", "80 × 47 × 19 mm (L/B/H)\nca. 40g (mit Batterien)");
        specs.put("Blutzucker-Teststreifen:", "Accu-Chek Aviva Teststreifen");
        avivaConnect.specs = specs;

        register(avivaConnect);

        avivaConnectGuide.name = "Roche Accu-Chek Guide";
        avivaConnectGuide.thumbResId = R.drawable.aviva_connect_guide_thumb;
        avivaConnectGuide.imageResId = R.drawable.aviva_connect_guide;
        avivaConnectGuide.url = "https://www.accu-chek.de/tk-app-guide";

        features = new ArrayList<>();
        features.add("Leichter Teststreifen handhaben dank der innovativen Teststreifenbox");
        features.add("Leichter Blut auftragen durch die breitere Blutauftragsfläche");
        features.add("Leichter im Dunkeln messen durch den beleuchteten Teststreifen");
        features.add("Leichter hygienisch Teststreifen entsorgen durch den Auswurfknopf");

        avivaConnectGuide.features = features;

        // The features and highlights of this model hold the same four texts, but in two separate
        // list objects.
        highlights = new ArrayList<>();
        highlights.add("Leichter Teststreifen handhaben dank der innovativen Teststreifenbox");
        highlights.add("Leichter Blut auftragen durch die breitere Blutauftragsfläche");
        highlights.add("Leichter im Dunkeln messen durch den beleuchteten Teststreifen");
        highlights.add("Leichter hygienisch Teststreifen entsorgen durch den Auswurfknopf");

        avivaConnectGuide.highlights = highlights;

        specs = new LinkedHashMap<>();
        specs.put("Übertragungsform:", "Bluetooth, Micro USB");
        specs.put("Blutzuckermesseinheit:", "mg/dL oder mmol/L");
        specs.put("Erforderliche Blutmenge:", "0,6 Mikroliter");
        specs.put("Messdauer:", "< 4 Sekunden");
        specs.put("Messwert-Speicherplätze:", "720 Blutzuckerwerte und 32 Messwerte von Funktionskontrollen mit Datum und Uhrzeit");
        specs.put("Messbereich:", "10-600 mg/dL bzw. 0,6-33,3 mmol/L");
        specs.put("Blutzucker-Durchschnittswertberechnung:", "für 7, 14, 30 oder 90 Tage");
        specs.put("Batterien:", "2 Knopfbatterien CR2032");
        specs.put("Display:", "2,9 × 3,1 cm");
        specs.put("Größe und Gewicht:", "80 × 47 × 20 mm\nca. 40g (mit Batterien)");
        specs.put("Blutzucker-Teststreifen:", "Accu-Chek Guide Teststreifen");
        avivaConnectGuide.specs = specs;

        // After this last registration, devices holds three entries in id order 1, 2, 3.
        register(avivaConnectGuide);

    }


    /**
     * This is the only method in the class that adds to either collection. Each call appends the
     * model to devices and puts it into devicesById, so the order of register calls sets the list
     * order.
     */
    private static void register(final DeviceModel pDevice) {
        devices.add(pDevice);
        devicesById.put(pDevice.id, pDevice);
    }
}
