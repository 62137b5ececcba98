/*
 * One page of an Asaas customer list: the page's customers in data, plus the paging values
 * hasMore, totalCount, limit and offset, kept as received with nothing computed from them.
 */
package financeiro.webservice.asaas.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Página da listagem de clientes do ASAAS.
 */
public class AsaasConsultaCliente implements Serializable {

	/**
	 * A primitive boolean, so it reads false unless it is set.
	 */
	private boolean hasMore;
	private Integer totalCount;
	private Integer limit;
	private Integer offset;
	/**
	 * Starts as an empty ArrayList rather than null, but setData can replace it with any list,
	 * null included.
	 */
	private List<AsaasClientResponse> data = new ArrayList<>();

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public List<AsaasClientResponse> getData() {
		return data;
	}

	public void setData(List<AsaasClientResponse> data) {
		this.data = data;
	}
}
