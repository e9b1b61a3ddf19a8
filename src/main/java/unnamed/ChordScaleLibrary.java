/*
 * Holds process-wide static registries of chords, scales, scale-chords and their templates, and
 * moves them to and from XML. Chords, scales and scale-chords enter through add methods. An add
 * method reuses an equal entry when one exists; otherwise it may assign the lowest free numeric
 * id, and it keeps the list sorted. Find methods look entries up by that id and throw when none
 * matches. Chord and scale templates are read from and written to two fixed files in the working
 * directory. Chords, scales and scale-chords are written under, and read back from, a
 * chords-and-scales element of a caller-supplied document, in that order.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ChordScaleLibrary {
  private static final String HF_TEMPLATES_TAG = "hf-templates";
  private static final String HF_TEMPLATE_TAG = "hf-template";
  private static final String FC_TEMPLATES_FILE = "fcTemplates.xml";

  private static final String CHORDS_AND_SCALES_TAG = "chords-and-scales";
  private static final String SCALE_CHORDS_TAG = "scale-chords";
  private static final String SCALES_TAG = "scales";
  private static final String CHORDS_TAG = "chords";
  private static final String SCALE_TEMPLATES_FILE = "scaleTemplates.xml";

  private static final String SCALE_TEMPLATES_TAG = "scale-templates";

  /**
   * Live mutable lists that the getters return directly, so callers see and can change the
   * registry itself. The add methods re-sort chords, scales and scaleChords after each insert.
   */
  private static List chords = new ArrayList();
  private static List scales = new ArrayList();
  private static List chordTemplates = new ArrayList();
  private static List scaleChords = new ArrayList();
  /**
   * Counter appended to the placeholder name of each template created by
   * findOrCreateChordTemplate, so successive templates get suffixes 0, 1, 2 and so on.
   */
  private static int chordTemplateCount;
  private static boolean enabled;
  private static List scaleTemplates = new ArrayList();

  /**
   * If an equal chord (by equals) is already registered, that instance is returned and the
   * argument is left untouched. Otherwise the argument is registered, given the lowest unused id
   * when its id is negative, and the list is re-sorted. Callers must use the returned instance,
   * since it may not be the one passed in.
   */
  static public Chord addChord(Chord chord) {
    int idx;
    if ((idx = chords.indexOf(chord)) < 0) {
      if (chord.id < 0) {
        chord.id = nextFreeId(chords);
      } else {
        // A preset non-negative id is kept; this check against existing ids runs only when
        // assertions are enabled.
        assert !containsId(chords, chord.id) : "Already present: " + chord.id;
      }
      chords.add(chord);
      Collections.sort(chords);
    } else chord = (Chord) chords.get(idx);
    return chord;
  }

  /**
   * Compares ids through Countable.count(), so every element of the list must implement Countable
   * or the cast throws.
   */
  static private boolean containsId(List chords, int id) {
    for (Countable chord : (List<Countable>) chords) {
      { Countable chord2 = chord;
        if (chord2.count() == id) return true;
      }
    }
    return false;
  }

  // Lowest id not used by any element of the list, searching up to 1000
  static private int nextFreeId(List list) {
    // Each candidate is checked against every element. With ids 0, 1 and 3 in use, candidates 0
    // and 1 are found used and 2 is returned. If 0 through 999 are all used, the loop ends with id
    // 1000 and returns it without checking it.
    int id = 0;
    boolean free = false;

    while (!free && id < 1000) {
      boolean used = false;
      for (Countable ci : (List<Countable>) list) {
        { Countable c = ci;
          if (c.count() == id) used = true;
        }
      }
      free = !used;
      if (used) {
        id++;
      }
    }
    return id;
  }

  /**
   * Linear search by id. An unknown id throws a RuntimeException instead of returning null, so
   * ScaleStep(Node) fails on a dangling from reference.
   */
  static public Chord findChord(int id) {
    for (Iterator iter = chords.iterator(); iter.hasNext(); ) {
      Chord chord = (Chord) iter.next();
      { Chord c = chord;
        if (c.id == id) return c;
      }
    }
    throw new RuntimeException("No FChord for id=" + id);
  }


  public static List getChords() {
    return chords;
  }

  /**
   * Replaces a null field with an empty list before returning the live list.
   */
  public static List getScales() {
    if (scales == null) scales = new ArrayList();
    return scales;
  }

  private static int indexOfChord(Chord chord) {
    return chords.indexOf(chord);
  }

  /**
   * Writes chords, then scales, then scale-chords under one new chords-and-scales element appended
   * to root. loadChordsAndScales reads the three groups back in the same order.
   */
  public static void writeChordsAndScales(Document doc, Element root) {
    Element chordsAndScalesNode = doc.createElement(CHORDS_AND_SCALES_TAG);
    root.appendChild(chordsAndScalesNode);
    writeChords(doc, chordsAndScalesNode);
    writeScales(doc, chordsAndScalesNode);
    writeScaleChords(doc, chordsAndScalesNode);
  }

  /**
   * Each scale-chord is written as references by id only: its own index, the id of its chord and
   * the scaleId of its scale, not their contents.
   */
  private static void writeScaleChords(Document doc, Element root) {
    Element scaleChordsNode = doc.createElement(SCALE_CHORDS_TAG);
    root.appendChild(scaleChordsNode);
    for (ScaleChord scaleChord : (List<ScaleChord>) scaleChords) {
      { Document doc2 = doc;
        ScaleChord scaleChord2 = scaleChord;
        Element scaleChordNode = doc2.createElement("scale-chord");
        scaleChordsNode.appendChild(scaleChordNode);
        scaleChordNode.setAttribute("id", Integer.toString(scaleChord2.index));
        scaleChordNode.setAttribute("chord", Integer.toString(scaleChord2.chord.id));
        scaleChordNode.setAttribute("scale", Integer.toString(scaleChord2.genericScale.scaleId));
      }
    }
  }

  /**
   * The element format of each scale comes from its own writeTo; entries are cast to AbstractScale
   * here.
   */
  private static void writeScales(Document doc, Element root) {
    Element scalesNode = doc.createElement(SCALES_TAG);
    root.appendChild(scalesNode);
    for (AbstractScale scale : (List<AbstractScale>) scales) {
      { AbstractScale scale2 = scale;
        scale2.writeTo(doc, scalesNode);
      }
    }
  }


  /**
   * Each chord becomes an hf-chord element with id and root attributes. It also gets one member
   * child per pitch class that is set, numbered by position. For example, pitchClasses true,
   * false, false, false, true, followed by false, writes members 0 and 4.
   */
  private static void writeChords(Document doc, Element root) {
    Element chordsNode = doc.createElement(CHORDS_TAG);
    root.appendChild(chordsNode);

    for (Chord chord : (List<Chord>) chords) {
      { Document doc2 = doc;
        Chord chord2 = chord;
        Element chordNode = doc2.createElement("hf-chord");
        chordNode.setAttribute("id", Integer.toString(chord2.id));
        chordNode.setAttribute("root", Integer.toString(chord2.root));
        chordsNode.appendChild(chordNode);
        int pc = 0;
        for (Boolean inChord : chord2.pitchClasses) {
          if (inChord) {
            Element member = doc2.createElement("member");
            chordNode.appendChild(member);
            member.setTextContent(Integer.toString(pc));
          }
          pc++;
        }
      }
    }
  }

  static public List getChordTemplates() {
    return chordTemplates;
  }

  /**
   * Removes the first entry equal to the template and reports whether one was found.
   */
  public static boolean removeChordTemplate(ChordTemplate template) {
    boolean result = chordTemplates.remove(template);
    Collections.sort(chordTemplates);
    return result;
  }

  /**
   * Drops every entry equal to any element of the collection, then re-sorts.
   */
  public static boolean removeChordTemplates(Collection collection) {
    boolean result = chordTemplates.removeAll(collection);
    Collections.sort(chordTemplates);
    return result;
  }

  /**
   * Merges templates from the two fixed files into the in-memory lists. Chord templates are added
   * and sorted. For scale templates, a fresh TonalityTemplate is added first, then each read
   * template unless an equal one is already present. A reader that fails before building its list
   * returns null, which leaves that list unchanged.
   */
  static public void loadTemplates() {
    File file;
    ArrayList templates = readChordTemplates(file = new File(FC_TEMPLATES_FILE));
    if (templates != null) {
      chordTemplates.addAll(templates);
      Collections.sort(chordTemplates);
    }
    File file2;
    ArrayList sTemplates = readScaleTemplates(file2 = new File(SCALE_TEMPLATES_FILE));
    if (sTemplates != null) {
      // writeScaleTemplates takes this entry out before writing the file and puts it back at index
      // 0.
      scaleTemplates.add(new TonalityTemplate());
      for (GenericScaleTemplate genericScaleTemplate : (ArrayList<GenericScaleTemplate>) sTemplates) {
        { GenericScaleTemplate tmpl = genericScaleTemplate;
          addScaleTemplate(tmpl);
        }
      }
    }
  }

  /**
   * Collects the scale children of the scale-templates root, dropping duplicates by equals and
   * keeping first-seen order. Errors are printed to standard error, not thrown. A failure before
   * the list exists returns null; a failure while building templates returns those collected so
   * far.
   */
  private static ArrayList readScaleTemplates(File file) {
    ArrayList result = null;
    try {
      Document doc;
      Node templatesNode;
      List nodes = XmlUtil.getChildren(templatesNode = XmlUtil.getChild(doc = XmlUtil.parseFile(file), SCALE_TEMPLATES_TAG), "scale");
      result = new ArrayList();
      for (Node node : (List<Node>) nodes) {
        GenericScaleTemplate template = new GenericScaleTemplate(node);
        if (!result.contains(template)) result.add(template);
      }
    } catch (ParserConfigurationException e) {
      System.err.println("Error: " + e);
    } catch (SAXException e) {
      System.err.println("Error: " + e);
    } catch (IOException e) {
      System.err.println("Error: " + e);
    } catch (Exception e) {
      System.err.println("Error: " + e);
    }
    return result;
  }

  /**
   * Same reading and error rules as readScaleTemplates, for hf-template children of the
   * hf-templates root.
   */
  private static ArrayList readChordTemplates(File file) {
    ArrayList result = null;
    try {
      Document doc;
      Node templatesNode;
      List nodes = XmlUtil.getChildren(templatesNode = XmlUtil.getChild(doc = XmlUtil.parseFile(file), HF_TEMPLATES_TAG), HF_TEMPLATE_TAG);
      result = new ArrayList();
      for (Node node : (List<Node>) nodes) {
        ChordTemplate template = new ChordTemplate(node);
        if (! result.contains(template)) result.add(template);
      }
    } catch (ParserConfigurationException e) {
      System.err.println("Error: " + e);
    } catch (SAXException e) {
      System.err.println("Error: " + e);
    } catch (IOException e) {
      System.err.println("Error: " + e);
    } catch (Exception e) {
      System.err.println("Error: " + e);
    }
    return result;
  }


  /**
   * Writes each chord template as an hf-template element. The element has an include-root
   * attribute, one member child per interval in list order, and a name-suffix child. Errors are
   * only printed, so callers cannot tell whether the file was written.
   */
  private static void writeChordTemplates(File file) {
    try {
      Document doc = XmlUtil.newDocument();
      Element templatesNode = doc.createElement(HF_TEMPLATES_TAG);
      doc.appendChild(templatesNode);
      for (ChordTemplate template : (List<ChordTemplate>) chordTemplates) {
        { Document doc2 = doc;
          ChordTemplate template2 = template;
          Element hfTemplateNode = doc2.createElement(HF_TEMPLATE_TAG);
          templatesNode.appendChild(hfTemplateNode);
          hfTemplateNode.setAttribute("include-root", Boolean.toString(template2.includeRoot));
          for (Integer interval : (List<Integer>) template2.members) {
            Element member = doc2.createElement("member");
            hfTemplateNode.appendChild(member);
            member.setTextContent(interval.toString());
          }
          Element nameSuffix = doc2.createElement("name-suffix");
          hfTemplateNode.appendChild(nameSuffix);
          nameSuffix.setTextContent(template2.nameSuffix);
        }
      }
      XmlUtil.writeFile(doc, file);
    } catch (TransformerException e) {
      System.err.println("Error: " + e);
    } catch (Exception e) {
      System.err.println("Error: " + e);
    }
  }

  /**
   * Overwrites both fixed template files in the working directory with the current in-memory
   * lists.
   */
  public static void saveTemplates() {
    File file;
    writeChordTemplates(file = new File(FC_TEMPLATES_FILE));

    File file2;
    writeScaleTemplates(file2 = new File(SCALE_TEMPLATES_FILE));
  }

  /**
   * The entry equal to a new TonalityTemplate is left out of the file; it is put back first in the
   * in-memory list after writing.
   */
  private static void writeScaleTemplates(File file) {
    // indexOf uses equals, so the first entry equal to a new TonalityTemplate is the one removed.
    // It is removed before the loop, which casts every remaining entry to GenericScaleTemplate.
    int tonalityIndex = scaleTemplates.indexOf(new TonalityTemplate());
    Object tonality = tonalityIndex >= 0 ? scaleTemplates.remove(tonalityIndex) : null;
    try {
      Document doc = XmlUtil.newDocument();
      Element templatesNode = doc.createElement(SCALE_TEMPLATES_TAG);
      doc.appendChild(templatesNode);
      for (GenericScaleTemplate template : (List<GenericScaleTemplate>) scaleTemplates) {
        { GenericScaleTemplate t = template;
          t.writeTo(doc, templatesNode);
        }
      }
      XmlUtil.writeFile(doc, file);
    } catch (TransformerException e) {
      System.err.println("Error: " + e);
    } catch (Exception e) {
      System.err.println("Error: " + e);
    }
    // Runs even when writing failed, because the exceptions are caught above. Only the one removed
    // entry is restored.
    if (tonality != null) scaleTemplates.add(0, tonality);
  }

  /**
   * Ignores a template already present by equals; otherwise appends it and re-sorts.
   */
  public static void addChordTemplate(ChordTemplate chordTemplate) {
    if (! chordTemplates.contains(chordTemplate)) {
      chordTemplates.add(chordTemplate);
      Collections.sort(chordTemplates);
    }
  }

  public static Chord createChord(ModalTonality rule) {
    Chord chord = new Chord(rule, null);
    assert false : "Not done yet";
    return null;
  }

  /**
   * Same reuse-or-register rule as addChord, with index as the id. Callers must use the returned
   * instance.
   */
  public static ScaleChord addScaleChord(ScaleChord scaleChord) {
    int idx;
    if ((idx = scaleChords.indexOf(scaleChord)) < 0) {
      if (scaleChord.index < 0) {
        scaleChord.index = nextFreeId(scaleChords);
      } else {
        assert !containsId(scaleChords, scaleChord.index) : "Already present: " + scaleChord.index + "\nPresent scaleChords:\n" + scaleChords;
      }
      scaleChords.add(scaleChord);
      Collections.sort(scaleChords);
    } else scaleChord = (ScaleChord) scaleChords.get(idx);
    return scaleChord;
  }

  static public ScaleChord findScaleChord(int id) {
    for (Iterator iter = scaleChords.iterator(); iter.hasNext(); ) {
      ScaleChord scaleChord = (ScaleChord) iter.next();
      { ScaleChord sc = scaleChord;
        if (sc.index == id) return sc;
      }
    }
    throw new RuntimeException("No scaleChord for id=" + id + ". List size: " + scaleChords.size());
  }

  public static List getScaleChords() {
    return scaleChords;
  }

  /**
   * Unlike addChord and addScaleChord, a new scale whose preset id is already taken is renumbered
   * to the lowest free id instead of being kept. Callers that held the old id must read scaleId
   * from the returned object.
   */
  public static IdentifiedScale addScale(IdentifiedScale newValue) {
    int idx;
    if ((idx = scales.indexOf(newValue)) < 0) {
      if (newValue.scaleId < 0 || containsId(scales, newValue.scaleId)) newValue.scaleId = nextFreeId(scales);
      else {
        assert !containsId(scales, newValue.scaleId) : "Already present id: " + newValue.scaleId;
      }
      scales.add(newValue);
      Collections.sort(scales);
    } else newValue = (IdentifiedScale) scales.get(idx);
    return newValue;
  }


  /**
   * Each of the three groups is optional. Every entry goes through its add method, so equal
   * entries collapse onto existing ones and scale ids may change. An entry whose constructor or
   * add throws is skipped silently, and the rest still load. Without a chords-and-scales child,
   * the registries are left unchanged.
   */
  public static void loadChordsAndScales(Node root) {
    Node chordsAndScalesNode;
    if ((chordsAndScalesNode = XmlUtil.getChild(root, CHORDS_AND_SCALES_TAG)) != null) {
      Node chordsNode;
      if ((chordsNode = XmlUtil.getChild(chordsAndScalesNode, CHORDS_TAG)) != null) {
        // This local list, like the later scales and scaleChords locals, shadows the static field.
        // The fields change only through the add calls.
        List chords;
        for (Iterator iterator = (chords = XmlUtil.getChildren(chordsNode, "hf-chord")).iterator(); iterator.hasNext(); ) {
          Node child = (Node) iterator.next();
          {
            try {
              Node chordNode = child;
              { Node cn = chordNode;
                Chord chord = new Chord(cn);
                addChord(chord);
              }
            } catch (Exception e) {
            }
          }
        }
      }
      Node scalesNode;
      if ((scalesNode = XmlUtil.getChild(chordsAndScalesNode, SCALES_TAG)) != null) {
        List scales;
        for (Iterator iterator = (scales = XmlUtil.getChildren(scalesNode, "scale")).iterator(); iterator.hasNext(); ) {
          Node scaleNode = (Node) iterator.next();
          try {
            { Node sn = scaleNode;
              IdentifiedScale scale = new IdentifiedScale(sn);
              addScale(scale);
            }
          } catch (Exception e) {
          }
        }
      }
      Node scaleChordsNode;
      if ((scaleChordsNode = XmlUtil.getChild(chordsAndScalesNode, SCALE_CHORDS_TAG)) != null) {
        List scaleChords;
        for (Iterator iterator = (scaleChords = XmlUtil.getChildren(scaleChordsNode, "scale-chord")).iterator(); iterator.hasNext(); ) {
          Node scaleChordNode = (Node) iterator.next();
          try {
            { Node scn = scaleChordNode;
              ScaleChord scaleChord = new ScaleChord(scn);
              addScaleChord(scaleChord);
            }
          } catch (Exception e) {
          }
        }
      }
    }
  }

  /**
   * Reads scale-chord children directly under root, not under chords-and-scales, with the same
   * skip-on-error rule as loadChordsAndScales.
   */
  private static void loadScaleChords(Node root) {
    Node scaleChordsNode;
    if ((scaleChordsNode = XmlUtil.getChild(root, SCALE_CHORDS_TAG)) == null) return;
    List scaleChords;
    for (Iterator iterator = (scaleChords = XmlUtil.getChildren(scaleChordsNode, "scale-chord")).iterator(); iterator.hasNext(); ) {
      Node scaleChordNode = (Node) iterator.next();
      try {
        { Node scn = scaleChordNode;
          ScaleChord scaleChord = new ScaleChord(scn);
          addScaleChord(scaleChord);
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Reads scale children directly under root with the same rules. Renumbering by addScale can
   * apply here.
   */
  private static void loadScales(Node root) {
    Node scalesNode;
    if ((scalesNode = XmlUtil.getChild(root, SCALES_TAG)) == null) return;
    List scales;
    for (Iterator iterator = (scales = XmlUtil.getChildren(scalesNode, "scale")).iterator(); iterator.hasNext(); ) {
      Node scaleNode = (Node) iterator.next();
      try {
        { Node sn = scaleNode;
          IdentifiedScale scale = new IdentifiedScale(sn);
          addScale(scale);
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Reads hf-chord children directly under root. A failing entry is skipped.
   */
  private static void loadChords(Node root) {
    Node chordsNode;
    if ((chordsNode = XmlUtil.getChild(root, CHORDS_TAG)) == null) return;

    List chords;
    for (Iterator iterator = (chords = XmlUtil.getChildren(chordsNode, "hf-chord")).iterator(); iterator.hasNext(); ) {
      Node chordNode = (Node) iterator.next();
      try {
        { Node cn = chordNode;
          Chord chord = new Chord(cn);
          addChord(chord);
        }
      } catch (Exception e) {
      }
    }    
  }

  /**
   * Empties chords, scale-chords and scales but keeps both template lists, so templates outlast
   * the data being cleared.
   */
  public static void clear() {
    chords.clear();
    scaleChords.clear();
    scales.clear();
  }

  /**
   * Linear search by scaleId. An unknown id throws instead of returning null.
   */
  static public IdentifiedScale findScale(int id) {
    for (Iterator iter = scales.iterator(); iter.hasNext(); ) {
      IdentifiedScale scale = (IdentifiedScale) iter.next();
      { IdentifiedScale s = scale;
        if (s.scaleId == id) return s;
      }
    }
    throw new RuntimeException("No scale with id=" + id);
  }


  /**
   * Removal uses equals. Scale-chords that refer to removed chords stay in their list; isChordUsed
   * can be checked first.
   */
  public static void removeChords(List chords) {
    ChordScaleLibrary.chords.removeAll(chords);
  }

  /**
   * Returns the first template whose members list has the same size as classes and the same
   * element at each position. Elements are compared with != on references, not equals. With no
   * match, a new template named from the counter is appended without re-sorting.
   */
  static public ChordTemplate findOrCreateChordTemplate(List classes) {
    for (Iterator iterator = chordTemplates.iterator(); iterator.hasNext(); ) {
      ChordTemplate chordTemplate = (ChordTemplate) iterator.next();
      {
        ChordTemplate ct = chordTemplate;
        { List list = classes;
          { ChordTemplate t = ct;
            boolean result = false;
            int count = 0;
            if ((count = t.members.size()) == list.size()) {
              result = true;
              for (int i = 0; i < count; i++) {
                if (t.members.get(i) != list.get(i)) {
                  result = false;
                  break;
                }
              }
            }
            if (result) return ct;
          }
        }
      }
    }
    ChordTemplate result = new ChordTemplate(classes, "<new FChord>" + (chordTemplateCount++));
    chordTemplates.add(result);
    return result;
  }

  /**
   * Compares each chord's getTemplate() with the argument by identity.
   */
  public static boolean isChordTemplateInUse(ChordTemplate template) {
    for (Iterator iterator = chords.iterator(); iterator.hasNext(); ) {
      Chord chord = (Chord) iterator.next();
      { Chord c = chord;
        if (c.getTemplate() == template) return true;
      }
    }
    return false;
  }

  public static void setEnabled(boolean enable_) {
  }

  /**
   * Goes through getScales, so a null list is replaced before removal.
   */
  public static void removeScales(List scales) {
    ChordScaleLibrary.getScales().removeAll(scales);
  }

  /**
   * Identity check of the chord against every registered scale-chord.
   */
  public static boolean isChordUsed(Chord chord) {
    for (Iterator iterator = scaleChords.iterator(); iterator.hasNext(); ) {
      ScaleChord scaleChord = (ScaleChord) iterator.next();
      { ScaleChord sc = scaleChord;
        if (chord == sc.chord) return true;
      }
    }
    return false;
  }

  /**
   * Matches by scaleId, not identity, so a different object with the same id counts as used.
   */
  public static boolean isScaleUsed(IdentifiedScale scale) {
    for (Iterator iterator = scaleChords.iterator(); iterator.hasNext(); ) {
      ScaleChord scaleChord = (ScaleChord) iterator.next();
      { ScaleChord sc = scaleChord;
        { IdentifiedScale s = scale;
          if (s.scaleId == sc.genericScale.scaleId) return true;
        }
      }
    }
    return false;
  }


  /**
   * Removal uses equals; ScaleStep objects that refer to these scale-chords are not touched here.
   */
  public static void removeScaleChords(List scalechords) {
    scaleChords.removeAll(scalechords);
  }

  /**
   * Tries scale templates in list order and returns the first one whose findRotation accepts the
   * scale's sorted pitch list, bound with the returned offset. When none matches, a template built
   * from the scale is registered and bound at offset 0.
   */
  public static TemplateBinding findScaleTemplateMatch(IdentifiedScale scale) {
    for (Iterator iterator = scaleTemplates.iterator(); iterator.hasNext(); ) {
      GenericScaleTemplate genericScaleTemplate = (GenericScaleTemplate) iterator.next();
      { GenericScaleTemplate tmpl = genericScaleTemplate;
        int offset;
        if ((offset = tmpl.findRotation(scale.asSortedList())) >= 0) {
          return new TemplateBinding(tmpl, offset);
        }
      }
    }
    GenericScaleTemplate newTemplate = new GenericScaleTemplate(scale);
    addScaleTemplate(newTemplate);
    System.out.println("Returning new scaleTemplate: " + newTemplate);
    return new TemplateBinding(newTemplate, 0);
  }
  
  /**
   * Keeps scaleTemplates free of equal duplicates. Returns false when one already exists.
   */
  private static boolean addScaleTemplate(GenericScaleTemplate scaleTemplate) {
    if (scaleTemplates.contains(scaleTemplate)) return false;
    return scaleTemplates.add(scaleTemplate);
  }

  public static List getScaleTemplates() {
    return scaleTemplates;
  }

  /**
   * Returns the stored instance equal to template, or null, so callers can swap an equal copy for
   * the registered one.
   */
  public static GenericScaleTemplate findScaleTemplate(GenericScaleTemplate template) {
    int idx;
    if ((idx = scaleTemplates.indexOf(template)) >= 0) {
      return (GenericScaleTemplate) scaleTemplates.get(idx);
    }
    return null;
  }

  /**
   * Uses equals on each scale's template, unlike isChordTemplateInUse, which compares by identity.
   */
  public static boolean isScaleTemplateUsed(GenericScaleTemplate template) {
    for (Iterator iterator = scales.iterator(); iterator.hasNext(); ) {
      IdentifiedScale scale = (IdentifiedScale) iterator.next();
      { IdentifiedScale s = scale;
        { GenericScaleTemplate t = template;
          IdentifiedScale s2 = s;
          if (s2.template != null && s2.template.equals(t)) return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns 0 for an empty list, and never a negative value, since the maximum starts at 0.
   */
  public static int maxScaleChordId() {
    int maxId = 0;
    for (Iterator iterator = scaleChords.iterator(); iterator.hasNext(); ) {
      ScaleChord scaleChord = (ScaleChord) iterator.next();
      { ScaleChord sc = scaleChord;
        int id = sc.index;
        if (sc.index > maxId) maxId = id;
      }
    }
    return maxId;
  }

}
