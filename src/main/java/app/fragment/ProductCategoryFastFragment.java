/*
 * Lets the user drill down through the catalog with a chain of spinners in fastContainer. A
 * top-level spinner lists root categories. Choosing a category fetches its child categories and
 * products into a new spinner appended below, after removing any spinners that came after the one
 * changed. Choosing a product shows the order button, which opens the product order for the item
 * selected in selectedSpinnerId's spinner. When setCategory supplies an id before the view is
 * created, the path to that category is fetched and each level is loaded with its step
 * preselected.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.core.component.persian.PersianButton;

import app.adapter.SpinnerItemAdapter;
import app.model.ApiResult;
import app.model.CatalogCategory;
import app.model.CategoryItem;
import app.model.Product;
import app.model.SpinnerItem;
import app.callback.ResponseCallback;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCategoryFastFragment  extends BaseFragment {
    /**
     * Zero means no starting category, so onCreateView loads the top level without preselecting
     * anything.
     */
    private int categoryId =0 ;
    private String categoryName ="";
    /**
     * Raw pixels, applied as they are. spinnerMargin, by contrast, is replaced in initViews with
     * the pixel value of 5dp.
     */
    private int spinnerPadding = 7;
    private int spinnerMargin = 5;
    /**
     * View id of the top-level spinner, generated as the other spinners' ids are so that none of
     * them shares it. It is never put in spinnersById or spinnerIds, so trimming or clearing the
     * chain always leaves it in place.
     */
    private int allCategoryId = AppUtils.generateViewId();
    /**
     * Id of the most recently added tracked spinner, or of the one where a product was picked.
     * The order button reads its selection.
     */
    private int selectedSpinnerId = 0;
    /**
     * Tracked spinners by view id. This holds the same ids as spinnerIds.
     */
    private Map<Integer, Spinner> spinnersById = new HashMap<>();
    /**
     * Tracked spinner ids in the order they were added, which is the order used to decide which
     * spinners come after a changed one.
     */
    private List<Integer> spinnerIds = new ArrayList<>();
    private LinearLayout fastContainer;
    private PersianButton fastButton;


    /**
     * Builds one spinner whose first item is a placeholder with id 0 and the given title, followed
     * by one item per category. It appends the spinner to fastContainer and preselects the item
     * whose id equals selectedId. Unless viewId is allCategoryId, the spinner also joins the
     * tracked chain and becomes selectedSpinnerId.
     */
    private void addSpinner(List<CategoryItem> categories,
                            int viewId,
                            int selectedId, final String lastTitle){
        String itemTitle;
        List<SpinnerItem> items = new ArrayList<>();

        int selectedPosition = 0;
        int i= 0;
        SpinnerItem placeholder = new SpinnerItem();
        placeholder.id = 0;
        placeholder.value = "0";
        // A null or empty lastTitle falls back to the generic select string.
        itemTitle = lastTitle ==null || lastTitle.equalsIgnoreCase("") ? getString(R.string.select) : lastTitle;
        placeholder.name=itemTitle;
        items.add(placeholder);
        // i counts from 1 because of the placeholder at position 0. With category ids [5, 8, 13]
        // and selectedId 8, the match is found at i = 2, so position 2 is preselected. If ids
        // repeat, the last match wins.
        for( final CategoryItem category : categories ) {
            SpinnerItem item = new SpinnerItem();
            item.id=category.id;
            item.value=String.valueOf( category.id );
            item.name=category.title;
            item.type=category.position;
            item.description=category.description;
            items.add(item);
            i++;
            if(item.id == selectedId)
                selectedPosition=i;

        }
        SpinnerItemAdapter dataAdapter = new SpinnerItemAdapter(context, items);
        Spinner spinner = new Spinner(context);
        spinner.setId(viewId);
        spinner.setAdapter(dataAdapter);
        // The spinner must be added before its layout params are read, because a view created in
        // code has no layout params until a parent assigns them. Reading them earlier would make
        // the cast and the margin writes fail.
        fastContainer.addView(spinner);
        spinner.setPadding(spinnerPadding, spinnerPadding, spinnerPadding, spinnerPadding);
        spinner.setBackgroundResource(R.drawable.btn_border_round_gray);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spinner.getLayoutParams();
        params.rightMargin =spinnerMargin;
        params.topMargin =spinnerMargin;
        params.leftMargin =spinnerMargin;
        params.bottomMargin =spinnerMargin;
        spinner.setLayoutParams(params);
        // Position 0 is the placeholder, so nothing is preselected when no id matched.
        if(selectedPosition>0)
            spinner.setSelection(selectedPosition, false);

        if(viewId != allCategoryId){
            spinnersById.put( viewId, spinner);
            spinnerIds.add(viewId);
            selectedSpinnerId=viewId;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> av, View view, int pos, long id) {

                // The placeholder changes nothing: the order button, the chain and
                // selectedSpinnerId all stay as they were.
                if( pos == 0 )
                    return;// first item selected ..
                SpinnerItem item = (SpinnerItem) av.getItemAtPosition(pos);
                // Item type: 2 is a category, 1 is a product
                int CATEGORY=2;
                // Picking a category hides the order button until a product is picked further down
                // the chain.
                fastButton.setVisibility(item.type == CATEGORY ? View.GONE : View.VISIBLE);
                int currentViewId = av.getId();
                // A change in the top-level spinner removes every tracked spinner, leaving only
                // the top level.
                if(currentViewId == allCategoryId){
                    if(spinnersById.size() > 0){
                        View v;

                        for (int j = 0; j < spinnerIds.size(); j++) {
                                        int vwId = spinnerIds.get(j);
                                        v = spinnersById.get(vwId);
                                        fastContainer.removeView(v);

                        }
                        spinnersById.clear();spinnerIds.clear();
                    }
                }
                else{
                    // Collects the ids that follow the changed spinner in spinnerIds. For example,
                    // with [A, B, C, D] and a change in B, C and D are removed from the screen,
                    // the map and the list, leaving [A, B].
                    List<Integer> vwDeleted = new ArrayList<>();
                    boolean afterSelected = false;
                    for (int j = 0; j < spinnerIds.size(); j++) {
                        int vwId = spinnerIds.get(j);
                        if(afterSelected) {
                            vwDeleted.add(vwId);
                        }
                        if(vwId==currentViewId)
                            afterSelected=true;
                    }
                    View v;
                    for (int vwId :vwDeleted) {
                        v = spinnersById.get(vwId);
                        fastContainer.removeView(v);
                        spinnersById.remove(vwId);
                    }
                    spinnerIds.removeAll( vwDeleted );

                }
                // The child spinner's placeholder title is the picked item's description, which is
                // the category's quickOrderName. The new spinner preselects nothing (0), and id is
                // the item id reported by the adapter.
                if(item.type == CATEGORY)
                    loadSubcategories((int)id,0, item.description);
                else
                    // A product ends the chain, so the order button reads this spinner.
                    selectedSpinnerId = currentViewId;

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

    }

    /**
     * Fetches the top-level categories. viewId here carries the id to preselect in that spinner,
     * not a view id.
     */
    private void loadCategories(final int viewId, final String lastTitle){
        ResponseCallback responseCallback=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleCategoryResponse(result, viewId, lastTitle);
            }
            @Override
            public void onResponse(String errorMessage) {

            }
        };
        // The loader is shown after the request is issued and is hidden in handleCategoryResponse,
        // provided the fragment is still attached.
        CatalogCategory.fetchCategories(context, responseCallback);
        AppUtils.showLoader(rootView, R.id.component_loader_container);

    }

    /**
     * Fetches the children of categoryId. As in loadCategories, viewId is the child id to
     * preselect, and lastTitle becomes the new spinner's placeholder title.
     */
    private void loadSubcategories(final int categoryId, final int viewId, final String lastTitle){
        ResponseCallback responseCallback=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleCategoryResponse(result, viewId, lastTitle);
            }
            @Override
            public void onResponse(String errorMessage) {

            }
        };
        CatalogCategory.fetchProducts(categoryId, context, responseCallback);
        AppUtils.showLoader(rootView, R.id.component_loader_container);

    }


    /**
     * result is either a plain list of CatalogCategory, which feeds the top-level spinner, or a pair
     * [categories, products], which becomes a new tracked spinner. Nothing is touched when isAdded() is
     * false.
     */
    private void handleCategoryResponse(ApiResult result, final int viewId, String lastTitle){
        if(!isAdded())
            return;
        // The loader is hidden before the result is inspected, so failures and empty results also
        // clear it.
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        try {
            if(!result.success) {
                showErrors(result);
                return;
            }

            // A null or empty result adds no spinner and shows no message.
            List subCategories = (List)result.result;
            if(subCategories==null || subCategories.size() == 0)
                return;
            else{
                // The shape is told apart only by the first element: a CatalogCategory means the
                // top-level list; anything else is treated as the [categories, products] pair.
                Object first = subCategories.get(0);
                if(first instanceof  CatalogCategory){
                    List<CatalogCategory> cats = new ArrayList<>();

                    for( final CatalogCategory category : (List<CatalogCategory>)subCategories ) {

                        cats.add(category);
                    }

                    // lastTitle is not passed on here, so the top-level placeholder always uses
                    // the generic select title.
                    showItemOptions(cats, viewId);
                }
                else{
                    showMixedOptions((List) subCategories.get(0), (List) subCategories.get(1), viewId, lastTitle);
                }
            }
        }catch (Exception ex){
        }
    }
    /**
     * The list is a path from the top level downward. For example, ids [10, 20, 30]: the top level
     * preselects 10, the children of 10 preselect 20, the children of 20 preselect 30, and the
     * children of 30 preselect nothing. An empty list loads nothing.
     */
    private void handleRootCategories(ApiResult result){
        if(!isAdded())
            return;
        AppUtils.hideLoader(rootView, R.id.component_loader_container);
        if(!result.success) {
            showErrors(result);
            return;
        }
        List<CatalogCategory> categories = (List<CatalogCategory>)result.result;
        int totalCat = categories.size();
        if(totalCat == 0)
            return;
        // Each level's request runs on its own. Every response adds its spinner when it is
        // handled, and addView appends, so the spinners appear in the order the responses are
        // handled.
        loadCategories(categories.get(0).categoryId, categories.get(0).quickOrderName );
        for (int i = 0; i< totalCat-1; i++){
            loadSubcategories(categories.get(i).categoryId, categories.get(i+1).categoryId, categories.get(i).quickOrderName);

        }
        loadSubcategories(categories.get(totalCat-1).categoryId,0, categories.get(totalCat-1).quickOrderName);

    }

    /**
     * Merges child categories (type 2) and products (type 1) into one list, categories first, then
     * products. Each category's description holds its quickOrderName; each product's description
     * is empty.
     */
    private void showMixedOptions(List<CatalogCategory> categories, List<Product> products, final int viewId, final String lastTitle){
        List<CategoryItem> categoryItems = new ArrayList<>();
        if(categories!=null && categories.size()>0){
            for( final CatalogCategory category : categories ) {
                CategoryItem item = new CategoryItem();
                item.title=category.name;
                item.id=category.categoryId;
                item.position=2;
                item.description=category.quickOrderName;
                categoryItems.add(item);
            }
        }
        if(products!=null && products.size()>0){
            for( final Product product : products ) {
                CategoryItem item = new CategoryItem();
                item.title=product.name;
                item.id=product.id;
                item.description="";
                item.position=1;
                categoryItems.add(item);
            }
        }
        // A freshly generated id is never allCategoryId, so this spinner always joins the tracked
        // chain.
        addSpinner(categoryItems, AppUtils.generateViewId(), viewId, lastTitle);

    }



    private void loadRootCategory(){
        ResponseCallback responseCallback=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
                handleRootCategories(result);
            }
            @Override
            public void onResponse(String errorMessage) {

            }
        };
        CatalogCategory.fetchSubCategories(categoryId, context, responseCallback);
        AppUtils.showLoader(rootView, R.id.component_loader_container);

    }
    /**
     * Builds the top-level spinner from root categories. An empty or null list adds nothing.
     */
    private void showItemOptions(List<CatalogCategory> categories, final int viewId){
        if(categories==null || categories.size()==0)
            return;
        List<CategoryItem> categoryItems = new ArrayList<>();
        for( final CatalogCategory category : categories ) {
            CategoryItem item = new CategoryItem();
            item.title=category.name;
            item.id=category.categoryId;
            item.position=2;
            item.description=category.quickOrderName;
            categoryItems.add(item);
        }
        // allCategoryId is used as the view id, so this spinner stays out of spinnersById and
        // spinnerIds.
        addSpinner(categoryItems, allCategoryId, viewId, "");
    }
    private void initViews(){
        // Converts the margin to pixels; this must happen before any spinner is added, since
        // addSpinner reads spinnerMargin.
        spinnerMargin = (int)AppUtils.dpToPx(context, 5.0F);
        fastContainer = rootView.findViewById(R.id.frg_product_category_fast_container);
        fastButton = rootView.findViewById(R.id.frg_product_category_fast_btn);
        fastButton.setVisibility(View.GONE);
        fastButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button acts only on the selectedSpinnerId spinner. A placeholder or any
                // non-positive id opens nothing.
                if (spinnersById.size()==0)
                    return;
                // The lookup is limited to fastContainer. If that spinner has since been removed
                // from the chain, nothing happens.
                Spinner spinner = fastContainer.findViewById(selectedSpinnerId);
                if(spinner==null)
                    return;

                int productId = (int)spinner.getSelectedItemId();
                if(productId>0)
                    activity.showProductOrder(productId);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.frg_product_category_fast, container, false);
        activity.setPageTitle(getString(R.string.page_title_categories_fast));
        initViews();
        // A category set through setCategory starts from its path; otherwise only the top level is
        // loaded, with nothing preselected.
        if(categoryId!=0) {
            loadRootCategory();
        }
        else {
            loadCategories(0,"");
        }

        return rootView;

    }


    /**
     * Takes effect only if called before onCreateView runs, since categoryId is read there.
     */
    public void setCategory(int categoryId, String categoryName){
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
