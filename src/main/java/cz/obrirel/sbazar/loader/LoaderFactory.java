/*
 * Creates loaders by name. Callers pick a LoaderEnum constant, and getInstance builds a fresh
 * instance of the matching class, returned as ILoader<T>. Callers then configure it through its
 * own methods, such as setParams. The class cannot be instantiated and keeps no state, so every
 * call is independent.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractLoader;
import cz.obrirel.sbazar.loader.base.ILoader;

/**
 * Factory for loaders
 */
public final class LoaderFactory {

  /** enumeration property of possible loaders */
  public enum LoaderEnum {
    /**
     * Each of the 26 constants has a case in getInstance. Some names differ from their classes:
     * Public_Advert_Load builds PublicAdvertLoader and Get_User_Detail_Adverts_Loader builds
     * GetUserAdvertDetailLoader.
     */
    Get_Profile_Loader,
    Set_Profile_Loader,
    Category_Tree_Loader,
    Public_Advert_Load,
    Advert_Detail_Loader,
    Picture_Loader,
    Validate_Text_Loader,
    Category_Hint_Loader,
    Create_Advert_Loader,
    Modify_Advert_Loader,
    Location_Loader,
    Location_Tree_Loader,
    Image_Upload_Loader,
    Image_Remove_Loader,
    Get_User_Adverts_Loader,
    Get_User_Detail_Adverts_Loader,
    Switch_Advert_Loader,
    Send_Pin_Loader,
    Validate_Pin_Loader,
    Advert_Delete_Loader,
    Send_Message_Loader,
    WhereAmI_Loader,
    Fulltext_Suggestion_Loader,
    Validate_Phone_Loader,
    Email_Verification_Loader,
    Validate_Email_Pin_Loader,
  }

  /** prevent anyone from initializing this class **/
  private LoaderFactory() {

  }

  /**
   * Returns instance of ILoader based on param loaderEnum
   * 
   * @param loaderEnum
   *          enum which defination loader will be returned
   * @return ILoader<T> requested loader
   */
  public static <T> ILoader<T> getInstance(LoaderEnum loaderEnum) {
    // Held as raw AbstractLoader, so the return converts to ILoader<T> without a check. A caller
    // asking for the wrong T only fails later, where the result is used.
    AbstractLoader result = null;
    switch (loaderEnum) {
      case Category_Tree_Loader:
        result = new CategoryTreeLoader();
        break;
      case Get_Profile_Loader:
        result = new GetProfileLoader();
        break;
      case Set_Profile_Loader:
        result = new SetProfileLoader();
        break;
      case Public_Advert_Load:
        result = new PublicAdvertLoader();
        break;
      case Picture_Loader:
        result = new PictureLoader();
        break;
      case Advert_Detail_Loader:
        result = new AdvertDetailLoader();
        break;
      case Validate_Text_Loader:
        result = new TextValidatorLoader();
        break;
      case Category_Hint_Loader:
        result = new CategoryHintLoader();
        break;
      case Create_Advert_Loader:
        result = new CreateAdvertLoader();
        break;
      case Modify_Advert_Loader:
        result = new ModifyAdvertLoader();
        break;
      case Location_Loader:
        result = new LocationLoader();
        break;
      case Location_Tree_Loader:
        result = new LocationTreeLoader();
        break;
      case Image_Upload_Loader:
        result = new ImageUploadLoader();
        break;
      case Image_Remove_Loader:
        result = new ImageRemoveLoader();
        break;
      case Get_User_Adverts_Loader:
        result = new GetUserAdvertsLoader();
        break;
      case Get_User_Detail_Adverts_Loader:
        // The only case that passes the caller's T on to the created loader.
        result = new GetUserAdvertDetailLoader<T>();
        break;
      case Switch_Advert_Loader:
        result = new SwitchAdvertLoader();
        break;
      case Send_Pin_Loader:
        result = new SendPinLoader();
        break;
      case Validate_Pin_Loader:
        result = new ValidatePinLoader();
        break;
      case Advert_Delete_Loader:
        result = new AdvertDeleteLoader();
        break;
      case Send_Message_Loader:
        result = new SendMessageLoader();
        break;
      case WhereAmI_Loader:
        result = new WhereAmILoader();
        break;
      case Fulltext_Suggestion_Loader:
        result = new FulltextSuggestionLoader();
        break;
      case Validate_Phone_Loader:
        result = new ValidatePhoneLoader();
        break;
      case Email_Verification_Loader:
        result = new EmailVerificationLoader();
        break;
      case Validate_Email_Pin_Loader:
        result = new ValidateEmailPinLoader();
        break;
      default:
        // Reached only by a constant without a case; a null loaderEnum throws NullPointerException
        // at the switch before getting here.
        throw new IllegalStateException("You shouldnt be here");
    }
    // Nothing is cached, so two calls with the same constant give two separate loaders.
    return result;
  }
}
